package velsalio.icrea.com;

import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.List;

import velsalio.icrea.com.VolleyLibrary.AppController;

/**
 * Blocking calls to the REST API, for use off the UI thread. Each call carries the provider's
 * Access_Token once signed in, else the common token.
 */
public class JSONHttpClient {

    private static final String COMMON_TOKEN = "COMMON_TOKEN_PLACEHOLDER";

    /** Posts the form and returns the body; AppController.HttpResponeCode gets the status. */
    public static String POST(String url, List<NameValuePair> args) {
        AppController.HttpResponeCode = 0;
        try {
            HttpResponse response = execute(post(url, args), AppController.header);
            AppController.HttpResponeCode = response.getStatusLine().getStatusCode();
            return EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Posts the form under the session token when one is given; null when the call fails. */
    public static String PostData(String url, List<NameValuePair> args, String session) {
        try {
            return EntityUtils.toString(execute(post(url, args), session.isEmpty() ? AppController.header : session).getEntity());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> T Get(String url, List<NameValuePair> args, Class<T> type) {
        return parse(new HttpGet(url + "?" + URLEncodedUtils.format(args, "UTF-8")), type);
    }

    public <T> T PostParams(String url, List<NameValuePair> args, Class<T> type) {
        try {
            return parse(post(url, args), type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static HttpPost post(String url, List<NameValuePair> args) throws IOException {
        HttpPost request = new HttpPost(url);
        request.setEntity(new UrlEncodedFormEntity(args, "UTF-8"));
        return request;
    }

    private static HttpResponse execute(HttpUriRequest request, String token) throws IOException {
        if (token == null || token.isEmpty()) {
            request.setHeader("Common_Token", COMMON_TOKEN);
        } else {
            request.setHeader("Access_Token", token);
        }
        return new DefaultHttpClient().execute(request);
    }

    /** The body of a 200 answer parsed as T, or null when there is none. */
    private <T> T parse(HttpUriRequest request, Class<T> type) {
        try {
            HttpResponse response = execute(request, AppController.header);
            String body = EntityUtils.toString(response.getEntity());
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            return new Gson().fromJson(body, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
