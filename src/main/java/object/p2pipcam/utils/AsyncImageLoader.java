package object.p2pipcam.utils;

/** Held by some screens as a field; nothing loads through it. */
public class AsyncImageLoader {
}
