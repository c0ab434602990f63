/*
 * Sends HTTP POST requests to the backend and turns the reply text into a response object mapped
 * from JSON. Each public execute overload works in two stages: a lower-level execute sends the
 * request and returns the whole reply as one string, then JsonMapper maps that string onto the
 * requested ResponseBase subclass. Any exception while sending produces status TIMEOUT with the
 * connection_timeout code. A mapping failure produces the server_parser_error code with the raw
 * reply as its message, so these errors come back as objects rather than exceptions. Form-encoded
 * requests go through HttpURLConnection, and multipart and JSON requests share one lazily built
 * Apache client from HttpClientFactory.
 */
package ru.drarelor.merchant.business.connector;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.common.ga.Analytics;
import ru.drarelor.merchant.common.logger.Logger;

public class Connector {

    /**
     * Used only by the HttpURLConnection path, as connect and read timeouts of 1000 * 3 * 60 =
     * 180000 ms each; the Apache client path does not apply them.
     */
    private final static int connectionTimeout = 1000 * 3 * 60; //3 mins
    private final static int readTimeout = 1000 * 3 * 60;// 3 mins

    /**
     * Sends the body as form-urlencoded UTF-8. The cast to T is unchecked, and the value is an
     * instance of responseClass whenever responseClass.newInstance() succeeds.
     */
    public static <T extends ResponseBase> T execute(Context context, String url, String request, Class<? extends T> responseClass) {
        return (T) execute(context, url, request, responseClass, "application/x-www-form-urlencoded; charset=utf-8");
    }

    public static ResponseBase execute(Context context, String url, String request, Class<? extends ResponseBase> responseClass, String contentType) {

        ResponseBase res = new ResponseBase();
        String serverResponse;

        Logger.log(url + "; " + request);

        //get response
        try {

            // Instantiated before sending, so a connection failure still returns an object of the
            // requested class carrying TIMEOUT. If this instantiation itself throws, the catch
            // sets TIMEOUT on the plain ResponseBase above, so a class without an accessible
            // no-argument constructor is reported as a timeout.
            res = responseClass.newInstance();
            serverResponse = execute(context, url, request, contentType);
            Logger.log(serverResponse);

        } catch (Exception e) {

            Logger.log(e);
            Analytics.getInstance(context).send("ERROR", "BACKEND_API", Logger.print(e));

            // Any exception from instantiating, connecting, writing or reading lands here. That
            // includes HTTP error statuses, for which getInputStream throws. All are reported with
            // the localized "server not available" text.
            res.status = ResultStatus.TIMEOUT;
            res.result = new APIResult(APIResult.connection_timeout.code, context.getString(R.string.server_not_available_try_later));
            return res;
        }

        //parse response
        try {

            // If readValue throws, res still holds this empty instance, which then carries
            // server_parser_error with the raw reply; status is left at the instance's initial
            // value.
            res = responseClass.newInstance();
            res = JsonMapper.getInstance().mapper.readValue(serverResponse, responseClass);


        } catch (Exception e) {

            Logger.log(e);
            Analytics.getInstance(context).send("ERROR", "BACKEND_API", Logger.print(e));
            res.result = new APIResult(APIResult.server_parser_error.code, serverResponse);
        }

        return res;
    }

    /**
     * Returns the reply body as one string. Failures propagate to the caller, and the timing event
     * below is sent only on success.
     */
    protected static String execute(Context context, String urlStr, String request, String contentType) throws Exception {

        long startTime = System.currentTimeMillis();
        URL url = new URL(urlStr);
        HttpURLConnection conn;

        if ("https".equals(url.getProtocol())) {
            conn = (HttpsURLConnection) url.openConnection();
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }

        conn.setConnectTimeout(connectionTimeout);
        conn.setReadTimeout(readTimeout);

        conn.setRequestProperty("Content-Type", contentType);
        // Content-Length counts bytes from String.getBytes() in the platform default charset, the
        // same charset the OutputStreamWriter below uses. For example, a body of the single
        // character "é" gives 2 under a UTF-8 default.
        conn.setRequestProperty("Content-Length", String.valueOf(request.getBytes().length));
        Logger.log("Content-Type: " + contentType);
        // Enabling output makes HttpURLConnection send a body, which turns the default GET into
        // POST.
        conn.setDoOutput(true);

        OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
        writer.write(request);
        // Flushed, not closed, before reading; getInputStream then completes the request and waits
        // for the reply within readTimeout.
        writer.flush();

        StringBuilder answer = new StringBuilder();
        // The reply is decoded as UTF-8 whatever charset the server declares. readLine drops line
        // terminators, so "{\"a\":1,\n\"b\":2}" arrives as "{\"a\":1,\"b\":2}".
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                answer.append(line);
            }
        } finally {
            reader.close();
        }

        long endTime = System.currentTimeMillis();
        // The elapsed time covers connecting, sending and reading the full reply, and is reported
        // together with the URL.
        Analytics.getInstance(context).send("OPERATION " + urlStr + " (" + (endTime - startTime) + " ms)");

        return answer.toString();
    }

    /**
     * Map values become multipart form parts in the private execute below. Errors are handled as
     * in the form-encoded overload, but res is created from responseClass only in the parse stage,
     * so a transport failure always returns a plain ResponseBase.
     */
    public static ResponseBase execute(Context context, String url, HashMap<String, Object> map, Class<? extends ResponseBase> responseClass) {

        // map.toString() prints byte[] values only as array identity strings, not their contents.
        Logger.log(url + "; " + map.toString());

        ResponseBase res = new ResponseBase();
        String serverResponse;

        //get response
        try {
            serverResponse = execute(context, url, map);
        } catch (Exception e) {

            Logger.log(e);
            Analytics.getInstance(context).send("ERROR", "BACKEND_API", Logger.print(e));

            res.status = ResultStatus.TIMEOUT;
            res.result = new APIResult(APIResult.connection_timeout.code, context.getString(R.string.server_not_available_try_later));
            return res;
        }

        Logger.log(serverResponse);

        //parse response
        try {
            // If newInstance throws, res stays the plain ResponseBase from above and still
            // receives server_parser_error.
            res = responseClass.newInstance();
            res = JsonMapper.getInstance().mapper.readValue(serverResponse, responseClass);
        } catch (Exception e) {
            Logger.log(e);
            Analytics.getInstance(context).send("ERROR", "BACKEND_API", Logger.print(e));
            res.result = new APIResult(APIResult.server_parser_error.code, serverResponse);
        }

        return res;
    }

    /**
     * Holds one DefaultHttpClient for the process, shared by both Apache-based execute methods.
     * getThreadSafeClient is synchronized, so concurrent first calls build the client once, and
     * once it is non-null every later call returns it unchanged.
     */
    private static class HttpClientFactory {
        private static DefaultHttpClient client;

        public synchronized static DefaultHttpClient getThreadSafeClient() {

            if (client != null)
                return client;

            try {
                client = new DefaultHttpClient();
                client.getConnectionManager();
                HttpParams params = client.getParams();

                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "utf-8");
                // Turning off Expect: 100-continue makes the body go out at once instead of
                // waiting for an interim reply from the server.
                params.setBooleanParameter("http.protocol.expect-continue", false);

                // Registers plain sockets on port 80 for http and the SSL factory on 443 for
                // https; a URL with any other scheme has no socket factory and fails at execute.
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                // ThreadSafeClientConnManager pools connections so several threads can use this
                // single client at once.
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
                // This replaces the temporary client made above. If an exception occurs before
                // this line, that temporary client with default settings is the one kept and
                // returned.
                client = new DefaultHttpClient(ccm, params);
                // Zero retries with requestSentRetryEnabled false means a failed request is never
                // resent automatically, and the exception goes straight to the caller.
                client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));


            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return client;
        }
    }

    /**
     * Builds a multipart body from the map: byte[] values become binary parts with the file name
     * "uploadedFile", null values are skipped, and anything else is sent as its toString() in
     * UTF-8. HashMap iteration order is unspecified, so part order is not fixed. Example: {"id":
     * 5, "photo": bytes, "note": null} gives a text part id = "5" and a file part photo, with no
     * note part.
     */
    private static String execute(Context context, String urlStr, HashMap<String, Object> map) throws Exception {

        long startTime = System.currentTimeMillis();

        HttpClient httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost postRequest = new HttpPost(urlStr);

        MultipartEntity multipartContent = new MultipartEntity();
        for (HashMap.Entry<String,Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof byte[]){
                ContentBody isb = new InputStreamBody(new ByteArrayInputStream((byte[])value), "uploadedFile");
                multipartContent.addPart(entry.getKey(), isb);
            } else if (value != null){
                ContentBody sb = new StringBody(value.toString(), Charset.forName("UTF-8"));
                multipartContent.addPart(entry.getKey(), sb);
            }
        }

        postRequest.setEntity(multipartContent);
        // The HTTP status code is not checked; whatever body the server returns, an error page
        // included, is read and handed to JSON mapping.
        HttpResponse res = httpClient.execute(postRequest);

        StringBuilder answer = new StringBuilder();
        // Lines are joined without terminators and decoded as UTF-8, as in the connection path.
        // Closing the content stream in finally returns the pooled connection to the shared
        // client's manager.
        BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent(), "UTF-8"));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                answer.append(line);
            }
        } finally {
            reader.close();
        }
        String result = answer.toString();
        long endTime = System.currentTimeMillis();
        Analytics.getInstance(context).send("OPERATION " + urlStr + " (" + (endTime - startTime) + " ms)");
        return result;
    }

    /**
     * Logs the whole file as Base64 before sending, so a large file produces a large log entry. A
     * transport failure always returns a plain ResponseBase with TIMEOUT, as in the map overload.
     */
    public static ResponseBase execute(Context context, String url, byte[] file, String jsonObject, Class<? extends ResponseBase> responseClass) {

        Logger.log(url + "; " + jsonObject);
        if (file != null)
            Logger.log("fileBase64: " +  Base64.encodeToString(file,Base64.DEFAULT));

        ResponseBase res = new ResponseBase();
        String serverResponse;

        //get response
        try {
            serverResponse = execute(context, url, file, jsonObject);
        } catch (Exception e) {
            Logger.log(e);
            Analytics.getInstance(context).send("ERROR", "BACKEND_API", Logger.print(e));
            res.status = ResultStatus.TIMEOUT;
            res.result = new APIResult(APIResult.connection_timeout.code, context.getString(R.string.server_not_available_try_later));
            return res;
        }

        Logger.log(serverResponse);

        //parse response
        try {
            res = responseClass.newInstance();
            res = JsonMapper.getInstance().mapper.readValue(serverResponse, responseClass);
        } catch (Exception e) {
            Logger.log(e);
            Analytics.getInstance(context).send("ERROR", "BACKEND_API", Logger.print(e));
            res.result = new APIResult(APIResult.server_parser_error.code, serverResponse);
        }

        return res;
    }

    /**
     * Sends jsonObject as the request body through the shared client, encoded as UTF-8 and with
     * the Content-type header set to application/json.
     */
    private static String execute(Context context, String urlStr, byte[] file, String jsonObject) throws Exception {

        long startTime = System.currentTimeMillis();
        HttpClient httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost postRequest = new HttpPost(urlStr);

        MultipartEntity multipartContent = new MultipartEntity();
        if (file != null)
            multipartContent.addPart("Base64Sign", new StringBody(Base64.encodeToString(file, Base64.DEFAULT)));

        StringEntity postingString = new StringEntity(jsonObject, "UTF-8");

        postRequest.setEntity(postingString);
        Logger.log(jsonObject);

        postRequest.setHeader("Content-type", "application/json");

        HttpResponse res = httpClient.execute(postRequest);

        StringBuilder answer = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent(), "UTF-8"));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                answer.append(line);
            }
        } finally {
            reader.close();
        }
        String result = answer.toString();
        long endTime = System.currentTimeMillis();
        Analytics.getInstance(context).send("OPERATION " + urlStr + " (" + (endTime - startTime) + " ms)");
        return result;
    }
}
