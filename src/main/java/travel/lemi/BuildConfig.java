package travel.lemi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "travel.lemi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 1818;
  public static final String VERSION_NAME = "3.16.0";
  public static final String API_BASE_URL = "https://api-host.example";
  public static final String API_THUMB_URL = "https://res.cloudinary.com";
  public static final String BUSINESS_BASE_URL = "https://partner-portal.example";
  public static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";
  public static final String REGION = "us";
  public static final String ONE_SIGNAL_ID = "YOUR_ONESIGNAL_APP_ID";
}
