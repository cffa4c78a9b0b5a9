package vstc.QWCJS.client;

import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.File;
import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * Host part: Robolectric's open() makes a missing file even when it is opened for reading, so
 * BitmapFactory.decodeFile left an empty file where the app keeps a picture it has not fetched yet.
 * Here a missing file opened without O_CREAT fails, as on a device.
 */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class ShadowLinuxOpen extends ShadowLinux {
	@Implementation
	@Override
	protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
		if ((flags & OsConstants.O_CREAT) == 0 && !new File(path).exists()) throw new ErrnoException("open", OsConstants.ENOENT);
		return super.open(path, flags, mode);
	}
}
