package object.p2pipcam.utils;

/** Element type of an unused list in UserSettingActivity. */
public class OAuthInfomation {
}
