/*
 * Sends one blocking HTTP request with HttpURLConnection and keeps the outcome in static fields
 * that callers read afterwards through getResponse and getResponseCode. Execute prefixes the path
 * with a fixed base, adds query parameters, attaches a bearer header when asked, writes a JSON
 * body for POST and PUT, then reads the body for statuses 200, 400, 401 and 404. Each call
 * overwrites the shared fields, so read them before starting another call.
 */
package ua.allenex.brsm.network;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import ua.allenex.brsm.App;

public class RestClient  {

    private static final String LOG_TAG = "myLogs";
    private static String response;
    private static int responseCode;
    private static Context context;

    public static void Execute(String method, String json, String url, Context ctx, HashMap<String, Object> getFields, boolean authorized) {
        HttpURLConnection urlConnection = null;
        try {
            context = ctx;

            StringBuilder urlBuilder = new StringBuilder("https://backend.example/api/v2/" + url);
            Log.d(LOG_TAG,urlBuilder.toString());

            // A null map adds no query. Only Long and String values are appended, as their
            // toString; any other type, Integer included, is dropped without notice. Example: url
            // "items" with {id=5L} gives ".../items?id=5", and a url that already holds "?" gets
            // "&id=5" instead. HashMap iteration decides the parameter order.
            if(getFields != null) {
                for (Map.Entry<String, Object> entry : getFields.entrySet()) {
                    // first parameter starts the query, the rest are joined with '&'
                    String separator = urlBuilder.indexOf("?") < 0 ? "?" : "&";
                    if(entry.getValue() instanceof Long)
                        urlBuilder.append(separator + entry.getKey() + "=" + entry.getValue());
                    if(entry.getValue() instanceof String)
                        urlBuilder.append(separator + entry.getKey() + "=" + entry.getValue());

                }
            }

            URL uri = new URL(urlBuilder.toString());
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setRequestMethod(method);
            // 1000*60*5 is 300000 milliseconds, five minutes each for connecting and reading.
            urlConnection.setReadTimeout(1000*60*5);
            urlConnection.setConnectTimeout(1000*60*5);

            if(authorized) {
                urlConnection.setRequestProperty("Authorization","Bearer " + App.getAccessToken());
            }
            // Only POST, PUT and GET read a status here; for any other method, responseCode keeps
            // whatever the previous call stored.
            switch (method) {
                case "POST":
                case "PUT":
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                    // Every header must be set before connect, because setting a request property
                    // on a connected connection throws IllegalStateException.
                    urlConnection.connect();
                    OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                    try {
                        // A null json still sends the request, with an empty body.
                        if(json!=null) outputStream.write(json.getBytes());
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                    responseCode = urlConnection.getResponseCode();
                    break;
                case "GET":
                    responseCode = urlConnection.getResponseCode();
                    break;
            }



            // Any other status, such as 500, skips reading and leaves an empty response.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

                BufferedReader reader = null;
                // getInputStream throws for error statuses, so the bodies of 400, 401 and 404
                // responses are read from getErrorStream instead.
                if(responseCode == HttpURLConnection.HTTP_OK)
                     reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                else
                     reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));

                StringBuffer sb = new StringBuffer();
                String line = "";
                try {
                    // readLine strips line endings, so the lines of a multi-line body are joined
                    // with no separators.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    reader.close();
                }

                response = sb.toString();
                Log.d(LOG_TAG, "responseCode == "+responseCode);
            } else {
                Log.d(LOG_TAG, "GET request not worked");
                Log.d(LOG_TAG, "responseCode == "+responseCode);
                response = "";
            }
        } catch (UnknownHostException e) {
            Log.d(LOG_TAG, "RestClient  UnknownHostException");
            // response is null after a host or timeout failure, or any other IOException, and ""
            // after an unhandled status.
            response = null;

        } catch (SocketTimeoutException e) {
            Log.d(LOG_TAG, "RestClient SocketTimeoutException");
            response = null;
        } catch (IOException e) {
            // Catches IOExceptions other than the two above. Those subclasses have to be caught
            // first, or their catch blocks would be unreachable and the compiler would reject
            // them.
            e.printStackTrace();
            Log.d(LOG_TAG, "RestClient IOException = "+e);
            response = null;
        } finally {
            // Runs on every path, including the caught failures, and releases the connection.
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    public static String getResponse() {
        return response;
    }

    public static int getResponseCode() {
        return responseCode;
    }

    public static void setResponse(String response) {
        RestClient.response = response;
    }

    public static void setResponseCode(int responseCode) {
        RestClient.responseCode = responseCode;
    }
}
