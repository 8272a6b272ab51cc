/*
 * Talks to the wmdrm system service through its binder, sending parcels for two commands: getting
 * a license challenge for a URL and registering license bytes. Every reply starts with an int
 * status where 0 means success; transport errors are logged and turned into a null or false
 * result.
 */
package com.obmelio.commonLib.android.wmdrm;

import android.os.IBinder;
import android.os.Parcel;

import com.obmelio.commonLib.android.ServiceLocator;
import com.obmelio.commonLib.android.log.Logger;

public final class JanusStub {
  private static final String SERVICE_NAME = "wmdrm"; //$NON-NLS-1$
  private static final int NO_ERROR = 0;
  private static final int WMDRM_CMD_REGISTER_LICENSE = 2;
  private static final int WMDRM_CMD_GET_LICENSE_CHALLENGE_FROM_URL = 6;

  private static boolean sIsSupported = false;
  private final IBinder mBinder;
  private final String mClassName = this.getClass().getSimpleName();

  public static final class LicenseChallenge
  {
      public final String url;
      public final String challenge;
      
      LicenseChallenge(String u, String c) {
          url = u;
          challenge = c;
      }
  }
  
  public JanusStub()
    throws Exception
  {
    this.mBinder = ServiceLocator.getGetService(SERVICE_NAME);
  }

  /**
   * Only a positive check is cached in the static flag, so a missing service is looked up again on
   * each call, while once found it is never checked again.
   */
  public static boolean isSupported()
  {
    if (!sIsSupported)
    {
      try
      {
        sIsSupported= ServiceLocator.getCheckService(SERVICE_NAME) != null;
      }
      catch (Exception localException)
      {
        return false;
      }
    }
    return sIsSupported;
  }

  public LicenseChallenge getLicenseChallengeFromUrl(String url) {
      LicenseChallenge challenge = null;
      try {
          Parcel parcelIn = Parcel.obtain();
          parcelIn.writeString(url);
          Parcel parcelOut = Parcel.obtain();
          // With a null binder this throws and the catch returns null, which isConnected lets
          // callers test first.
          mBinder.transact(WMDRM_CMD_GET_LICENSE_CHALLENGE_FROM_URL, parcelIn, parcelOut, 0);
          int replay = parcelOut.readInt();
          Logger.i(mClassName, "replay is " + replay);
          if (replay == NO_ERROR) {
              // After a 0 status the reply holds the challenge text and then the URL, in that
              // order; if either is null, as with status 0, challenge "x" and a null URL, the
              // method returns null.
              String challengeText = parcelOut.readString();
              if (challengeText != null) {
                  String outURL = parcelOut.readString();
                  if (outURL != null) {
                      challenge = new LicenseChallenge(outURL, challengeText);
                  }
              }
          }
      } catch (Exception e) {
          Logger.w(mClassName, "getLicenseChallenge: transact error, " + e);
      }

      return challenge;
  }
  
  public boolean isConnected() {
      return mBinder != null;
  }
  
  /**
   * licenseを登録する
   * 
   * @param bytes registerするbyte[]
   * @return true:成功 false:失敗
   */
  public boolean registerLicense(byte[] bytes) {
      // bytes must not be null, since its length is read here outside any try.
      return registerLicense(bytes, 0, bytes.length);
  }
  
  public boolean registerLicense(byte[] bytes, int offset, int length)
  {
	boolean result = false;
	try
	{
		Parcel parcelIn = Parcel.obtain();
		parcelIn.writeByteArray(bytes, offset, length);
		Parcel parcelOut = Parcel.obtain();
		mBinder.transact(WMDRM_CMD_REGISTER_LICENSE, parcelIn, parcelOut, 0);
		int replay = parcelOut.readInt();
		Logger.i(mClassName, "registerLicense: replay is " + replay); //$NON-NLS-1$
		if (replay == NO_ERROR)
		{
			result = true;
		}
	}
	catch (Exception e)
	{
		Logger.w(mClassName, "registerLicense: couldn't get wmdrm"); //$NON-NLS-1$
	}
	return result;
  }
}
