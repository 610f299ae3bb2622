/*
 * Holds fixed settings shared across the app: analytics site id and endpoint, how far back
 * warnings are shown, and the base server URL with the action query parameters that other code
 * appends to it to call the webservice.
 */
package at.ages.produktwarnung;

public class Config {

    public static final int PIWIK_SITE_ID = 9;
    public static final String PIWIK_BASE_URL = "https://stats.recall-agency.example/piwik/piwik.php";
    /**
     * The long cast makes the rest of the multiplication long: 31,536,000 seconds halved gives
     * 15,768,000 seconds, i.e. 182.5 days.
     */
    public static final Long TIME_PERIOD_TO_SHOW_IN_SEC = (long)60*60*24*365/2; // ein halbes Jahr in sec

    public static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";		// Place here your Sender_ID provided by Google

    /**
     * Both server constants read the same system property "recall.server", so setting it redirects
     * registration and data or image requests alike.
     */
    public static final String BASE_GCM_SERVER = System.getProperty("recall.server", "https://www.recall-agency.example/?eID=ages_recall_webservice");
    public static final String BASE_SERVER = System.getProperty("recall.server", "https://www.recall-agency.example/?eID=ages_recall_webservice");
    public static final String SERVICE_GET_CATEGORIES = "&action=get_categories";
    public static final String SERVICE_GET_WARNINGS = "&action=get_warnings";
    public static final String SERVICE_GET_IMAGE_BY_ID = "&action=get_image_by_id";
    public static final String SERVICE_GCM_REGISTER = "&action=register_android";

}
