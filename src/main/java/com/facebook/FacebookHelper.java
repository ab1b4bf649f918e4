package com.facebook;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Helper class for reporting install of this app to Facebook.
 */
public class FacebookHelper {

    /**
     * User agent for the SDK.
     */
    private static final String USER_AGENT = "FBAndroidSDK/4.14.0";

    /**
     * Content URI for the Katana provider for attribution ID.
     */
    private static final Uri ATTRIBUTION_ID_CONTENT_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");

    /**
     * The column name in the Katana provider for attribution ID.
     */
    private static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";

    /**
     * The package name of the main application.
     */
    private final String mApplicationPackage;

    /**
     * The app id of the main application.
     */
    private final String mApplicationId;

    /**
     * Constructor.
     *
     * @param applicationPackage Package name of the calling application.
     * @param applicationId App ID of the calling application.
     */
    private FacebookHelper(String applicationPackage, String applicationId) {
        mApplicationPackage = applicationPackage;
        mApplicationId = applicationId;
    }

    /**
     * Reads the attribution id from the provider's first row, if any. Returns null when the
     * provider is absent (query returns null), the cursor is empty, or the column is missing.
     */
    private static String getAttributionId(ContentResolver contentResolver) {
        String [] projection = {ATTRIBUTION_ID_COLUMN_NAME};
        String result = null;
        Cursor c = contentResolver.query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
        if (null != c) {
            try {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME);
                    if (columnIndex >= 0) {
                        result = c.getString(columnIndex);
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if reading the row throws.
                c.close();
            }
        }
        return result;
    }

    /**
     * Track an install of this application.
     * @param context The application's context.
     * @param applicationPackage Package name of the application.
     * @param applicationId App ID of the application.
     * @throws IOException
     */
    public static void appInstall(Context context, String applicationPackage, String applicationId) throws IOException {
		// Does a provider query and a blocking HTTP post, so callers must be off the main thread;
		// initFacebookAsyncTask provides that.
		ContentResolver contentResolver = context.getContentResolver();
        String attributionId = getAttributionId(contentResolver);
        if (null == attributionId) {
            Log.e("Facebook", "attributionId");
        } else {
            Log.e("Facebook", "attributionId " + attributionId);
        }
        // Supply all the variables the constructor requires.
        FacebookHelper helper = new FacebookHelper(applicationPackage, applicationId);
        // A null attributionId is still posted; the install report is sent whether or not an id
        // was found.
        helper.appInstall(attributionId);
    }

    /**
     * Track an install of this application.
     * @param attributionId Identifier of the attribution.
     */
    private void appInstall(String attributionId) throws IOException {

        // Format the URL out; the system property facebook.graph.url can point it at another host.
        String endpoint = String.format("%s/%s/activities",
                System.getProperty("facebook.graph.url", "https://graph.facebook.com"), mApplicationId);
        HttpPost httppost = new HttpPost(endpoint);

        // The initial capacity of 2 is only a hint; the list grows to hold all eight pairs.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

        nameValuePairs.add(new BasicNameValuePair("sdk", "android"));
        nameValuePairs.add(new BasicNameValuePair("event", "MOBILE_APP_INSTALL"));
        nameValuePairs.add(new BasicNameValuePair("format", "json"));
        nameValuePairs.add(new BasicNameValuePair("attribution", attributionId));
        nameValuePairs.add(new BasicNameValuePair("auto_publish", "false"));
        nameValuePairs.add(new BasicNameValuePair("application_tracking_enabled", "true"));
        nameValuePairs.add(new BasicNameValuePair("migration_bundle", "fbsdk:20180101"));
        nameValuePairs.add(new BasicNameValuePair("application_package_name", mApplicationPackage));

        // Form-encodes the pairs as the POST body; the encoding step can throw, which surfaces as
        // the declared IOException.
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        HttpClient httpclient = new DefaultHttpClient();
        // Headers must be set before execute, which sends the request as it stands.
        setupDefaultHeaders(httppost);

        HttpResponse response = httpclient.execute(httppost);

        // A non-200 status is only logged, not thrown, so callers cannot tell a rejected report
        // from an accepted one.
        validateResponseCode(response, HttpStatus.SC_OK);
    }

    /**
     * Internal utility method to check an HTTP response status code
     * and log the response body.
     *
     * @param response      The response to validate.
     * @param expectedCode  The expected response code.
     * @throws IOException If the response body cannot be read.
     */
    private void validateResponseCode(HttpResponse response, int expectedCode) throws IOException {
        int actualCode = response.getStatusLine().getStatusCode();
        if (actualCode != expectedCode) {
            Log.e("Facebook", "Wrong response code: expected <" + expectedCode
                    + "> was <" + actualCode + ">");
        }
        // Reading the body consumes the entity; it can only be read once.
        Log.e("Facebook", EntityUtils.toString(response.getEntity(), "UTF-8"));
    }

    /**
     * Utility method that applies user agent and json
     * accept headers to an HTTP request.
     *
     * @param request The HTTP request to apply headers to.
     */
    private void setupDefaultHeaders(HttpRequestBase request) {
        request.setHeader("Accept", "application/json");
        request.setHeader("User-Agent", USER_AGENT);
    }
}
