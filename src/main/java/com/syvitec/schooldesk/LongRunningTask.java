/*
 * Callable that makes a blocking HTTP request to the DOMAIN resource plus a caller-supplied path
 * and query, and returns the body as a String. A non-200 reply, or an IOException while connecting
 * or reading, is turned into a JSON array holding one object with STATUS "ERROR" and a MESSAGE.
 * Callers therefore always get a JSON array once the connection object exists. call() blocks on
 * the network, so it has to run off the Android main thread.
 */
package com.syvitec.schooldesk;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LongRunningTask implements Callable
{
    private final String method;
    private final String urlParams;
    private final Context context;
    public LongRunningTask(String method, String urlParams, Context context)
    {
        this.method = method;
        this.urlParams = urlParams;
        this.context = context;
    }
    @Override
    public Object call() throws Exception
    {
        String domain = context.getString(R.string.DOMAIN);
        // urlParams is appended as-is, so it must begin with the path and carry query values that
        // are already encoded.
        String urlStringL = domain + urlParams;
        StringBuilder response = new StringBuilder();
        URL url = new URL(urlStringL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // No request body is written, so any data reaches the server only through the query
        // string, whatever the method.
        conn.setRequestMethod(method);
        conn.setUseCaches(false);
        try {
            // Asking for the response code makes the request happen. An unreachable host raises an
            // IOException here, which the catch below turns into an ERROR array.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
            /*
            Set the Buffered Reader to read the stream from the connection's InputStream
             */
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String input;
                response.setLength(0);
                while ((input = br.readLine()) != null)
                {
                    Log.i("data",input);
                    // Every line gets a newline appended, so a successful body always ends with a
                    // trailing newline.
                    response.append(input + '\n');
                }
            } else {
                JSONArray ja = new JSONArray();
                JSONObject messageObj = new JSONObject();
                try {
                    messageObj.put("STATUS","ERROR");
                    // For example, a 500 reply becomes [{"STATUS":"ERROR","MESSAGE":"Error code
                    // 500: Invalid response from the server. Logout and try again"}].
                    messageObj.put("MESSAGE", "Error code " + responseCode + ": Invalid response from the server. Logout and try again");
                    ja.put(messageObj);
                    response.setLength(0);
                    response.append(ja.toString());
                } catch(JSONException e) {
                    messageObj.put("STATUS","ERROR");
                    messageObj.put("MESSAGE", e.toString());
                    ja.put(messageObj);
                    response.setLength(0);
                    response.append(ja.toString());
                    e.printStackTrace();
                }
            }
        }
        catch(IOException xcpt) {
            JSONArray ja = new JSONArray();
            JSONObject messageObj = new JSONObject();
            messageObj.put("STATUS","ERROR");
            messageObj.put("MESSAGE", xcpt.toString());
            ja.put(messageObj);
            response.setLength(0);
            response.append(ja.toString());
        }
        finally
        {
            if (conn != null)
            {
                // The connection is released on the success path, the error-code path and the
                // IOException path alike.
                conn.disconnect();
            }
        }
        return response.toString();
    }
}
