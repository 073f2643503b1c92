/*
 * Sends a POST request on a background thread to a page under the server base address and returns
 * the response body as one string. The base comes from the videoencryption.server system property,
 * with a default when it is unset. An optional Uri.Builder supplies a form-encoded body. A read
 * failure gives an empty string, and a connection or status failure gives null.
 */
package e.a.a.net;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WebRequestTask extends AsyncTask<String, String, String> {
    public URL url = null;
    public Uri.Builder queryBuilder = null;

    public WebRequestTask(String phpFile, Uri.Builder uriBuilder) {
        try
        {
            // For page file x.php the address is the base followed by /pages/x.php; a malformed
            // address leaves url null.
            url = new URL(System.getProperty("videoencryption.server", "https://api.example") + "/pages/" + phpFile);
            if (uriBuilder != null) queryBuilder = uriBuilder;
        }
        catch (MalformedURLException ex)
        { Log.e("WebHttpConnection error", " " + ex.getMessage()); }
    }

    @Override
    public String doInBackground(String... params)
    {
        try
        {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 s and the connect timeout 13 s.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(13000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);

            if (queryBuilder != null) {
                urlConnection.setDoOutput(true);
                // The body is the builder's encoded query, such as a=1&b=2, written as UTF-8;
                // setDoOutput must come before getOutputStream.
                String query = queryBuilder.build().getEncodedQuery();
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                outputStream.close();
            }

            Log.e("api address", " " + urlConnection.getURL().toString());
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder result = new StringBuilder();

            // a failure while reading the response yields an empty result
            String s = "";
            try
            {
                String next;
                while ((next = reader.readLine()) != null) result.append(next);
                s = result.toString();
            }
            catch(Exception ex)
            { ex.printStackTrace(); }
            finally
            { reader.close(); }
            Log.e("result", " " + s);

            return s;
        }
        catch (IOException ex)
        {
            // getInputStream throws IOException for error status codes, so those also return null.
            Log.e("exec error", " " + ex.getMessage());
            return null;
        }
    }
}
