/*
 * Posts form fields plus locally stored photos to a server as one multipart HTTP request, and
 * hands the response text back to the JavaScript caller through Cordova callbacks. execute is the
 * entry point: it stores the callback context, reads two string arguments (the JSON text of a
 * field object and the JSON text of an array of photo paths), and dispatches to one of two upload
 * methods. Each upload method copies the callback context and moves the work to Cordova's thread
 * pool. The background task parses the JSON, turns each path into a File through pathTransform,
 * builds text and file parts, attaches the WebView's cookies for the target URL and runs the POST.
 * Results and failures come back only through the copied callback, never as a return value.
 */
package org.apache.cordova.uploadmessage;

import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no request state of its own beyond the most recent callback context; each upload builds
 * its own HttpClient, so no connection or client setting carries over from one call to the next.
 */
public class UploadMessage extends CordovaPlugin {

  /**
   * Written by every execute call and read once, right away, by the upload method that call
   * dispatches to. The upload methods copy it into a final local before queuing work, so a later
   * execute that overwrites this field cannot send an earlier upload's result to the wrong caller.
   */
  private CallbackContext callbackContext = null;

  /**
   * Expects args[0] to be the JSON text of the field object and args[1] the JSON text of the photo
   * path array; both are read as plain strings here and parsed only later, on the worker thread.
   * Returning true tells Cordova the action was accepted, while the real outcome arrives later
   * through the callback.
   */
  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

    try {
      // Must be set before dispatch, because the upload methods take the context from this field
      // rather than from a parameter.
      this.callbackContext = callbackContext;

      // Action names are matched exactly and case-sensitively. Any other name skips both branches
      // and still returns true, and no callback is ever sent for it.
      if (action.equals("uploadMessage")) {
        // getString throws JSONException when fewer than two arguments are passed, which lands in
        // the catch below before any work is queued.
        this.uploadMessage(args.getString(0), args.getString(1));
      } else if (action.equals("uploadProblemMessage")) {
        this.uploadProblemMessage(args.getString(0), args.getString(1));
      }

      return true;
    } catch (Exception e) {
      // Only failures raised before the task is queued reach this branch, and returning false
      // tells Cordova the call was not handled. Errors inside the background task never get here;
      // they are reported through the callback.
      return false;
    }
  }

  /**
   * Sends a profile-style form with exactly one photo. Returns as soon as the task is queued; the
   * JSON strings are parsed on the worker thread, so malformed input is reported through
   * callbackContext.error rather than thrown from this method.
   */
  public void uploadMessage(final String postData, final String Urls) throws HttpException, IOException, JSONException {
    // Copied into a final local so the anonymous Runnable can use it, and so the task stays tied
    // to this call even if execute runs again before the task starts.
    final CallbackContext callbackContext = this.callbackContext;
    // File reads and network I/O run on Cordova's background pool, off the WebView and UI threads.
    cordova.getThreadPool().execute(new Runnable() {
      public void run() {
        try {
          JSONArray urls = new JSONArray(Urls);
          JSONObject data = new JSONObject(postData);
          // Every key read here is required: if one is missing, getString throws JSONException and
          // the task ends with an error callback before any request is sent. httpUrl is used both
          // as the POST target and as the URL whose cookies are attached.
          String businessUrl = data.getString("httpUrl");
          String id = data.getString("id");
          String mail = data.getString("mail");
          String province = data.getString("province");
          String birthday = data.getString("birthday");
          String occupation = data.getString("occupation");
          String sex = data.getString("sex");
          String introduction = data.getString("introduction");
          // A fresh client for each upload; nothing is pooled or reused between calls.
          HttpClient httpClient = new HttpClient();
          // Makes UTF-8 the client's default content charset. The text parts below also set their
          // own charset, because a part's encoding comes from the part itself.
          httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
          String retVal = "";
          // Exactly one photo is accepted here: an array with 0, 2 or more paths goes to the else
          // branch and gets an error instead of a request.
          if(urls.length()==1) {
            // The cast requires the array entry to be a JSON string.
            String photoUrl = (String) urls.get(0);
            photoUrl = pathTransform(photoUrl);
            photoUrl = photoUrl.replace("file:", "");
            File photoFile = new File(photoUrl);
            // FilePart checks the file as soon as it is built and throws FileNotFoundException
            // unless the path names an existing, readable regular file; the matching catch below
            // turns that into an error callback.
            FilePart otherFilePart = new FilePart("uploadFile", photoFile);
            // Always labelled as JPEG, whatever the file actually holds; the filename sent with
            // the part comes from the File.
            otherFilePart.setContentType("image/jpeg");

            // On the wire the id value goes out as userId, while the other six fields keep their
            // JSON key names.
            StringPart stringPart0 = new StringPart("userId", id);
            StringPart stringPart1 = new StringPart("mail", mail);
            StringPart stringPart2 = new StringPart("province", province);
            StringPart stringPart3 = new StringPart("birthday", birthday);
            StringPart stringPart4 = new StringPart("occupation", occupation);
            StringPart stringPart5 = new StringPart("sex", sex);
            StringPart stringPart6 = new StringPart("introduction", introduction);
            // StringPart encodes text as US-ASCII by default, so without UTF-8 any non-ASCII
            // characters in these fields would be lost.
            stringPart0.setCharSet("UTF-8");
            stringPart1.setCharSet("UTF-8");
            stringPart2.setCharSet("UTF-8");
            stringPart3.setCharSet("UTF-8");
            stringPart4.setCharSet("UTF-8");
            stringPart5.setCharSet("UTF-8");
            stringPart6.setCharSet("UTF-8");
            // The array order is the order of parts in the body: the photo first, then userId,
            // mail, province, birthday, occupation, sex and introduction, eight parts in all.
            Part[] parts = {otherFilePart, stringPart0, stringPart1, stringPart2, stringPart3, stringPart4, stringPart5,stringPart6};

            PostMethod post = new PostMethod(businessUrl);
            // MultipartRequestEntity makes the boundary and the multipart Content-Type from these
            // parts and the method's params.
            post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            // Uses the WebView's cookie store so the request carries the same session as pages
            // loaded from businessUrl. When no cookie is stored for that URL, the header is left
            // out entirely.
            String cookie = CookieManager.getInstance().getCookie(businessUrl);
            if (cookie != null)
              post.setRequestHeader("cookie", cookie);

            // Blocks until the exchange finishes. The status code it returns is not read, so the
            // body below is passed on for any status.
            httpClient.executeMethod(post);
            // Reads the whole response into memory as a string, decoded with the charset the
            // response declares.
            retVal = post.getResponseBodyAsString();
            Log.i("1--------", retVal);
          } else {
            // The message includes the count received, for example "unsupported photo count 0" for
            // an empty array.
            callbackContext.error("unsupported photo count " + urls.length());
            // Returning here skips the success call below, so only one result is ever sent.
            return;
          }

          // Reached only after a request has completed; the raw response body becomes the success
          // payload for JavaScript.
          callbackContext.success(retVal);
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          callbackContext.error(e.getMessage());
        } catch (FileNotFoundException e) {
          e.printStackTrace();
          callbackContext.error(e.getMessage());
        } catch (HttpException e) {
          e.printStackTrace();
          callbackContext.error(e.getMessage());
        } catch (JSONException e) {
          e.printStackTrace();
          callbackContext.error(e.getMessage());
        } catch (IOException e) {
          e.printStackTrace();
          callbackContext.error(e.getMessage());
        }
      }
    });
  }

  /**
   * Sends a problem report with one to nine photos in a single request. The branches differ only
   * in how many file parts they build; all of them send the same four text fields to the same
   * target and handle the reply the same way.
   */
  public void uploadProblemMessage(final String postData,final String Urls) throws HttpException, IOException, JSONException {
    // Bound to this call for the same reason as in uploadMessage: the task may run after execute
    // has stored a newer context.
    final CallbackContext callbackContext = this.callbackContext;
    cordova.getThreadPool().execute(new Runnable() {
      public void run() {
        try {
          JSONArray urls = new JSONArray(Urls);
          JSONObject data = new JSONObject(postData);
          // title, content, reportUserId, province and httpUrl are all required; a missing key
          // ends the task with a JSONException error before any file is touched.
          String businessUrl = data.getString("httpUrl");
          String title = data.getString("title");
          String content = data.getString("content");
          String reportUserId = data.getString("reportUserId");
          String province = data.getString("province");
          HttpClient httpClient = new HttpClient();
          httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
          String retVal = "";
          // Each supported photo count has its own branch. Counts outside 1 to 9, including an
          // empty array, fall through to the final else.
          if (urls.length() == 1) {
            String photoUrl = (String) urls.get(0);
            photoUrl = pathTransform(photoUrl);
            photoUrl = photoUrl.replace("file:", "");
            File photoFile = new File(photoUrl);
            // Every photo part uses the same field name, uploadFile, so when several photos are
            // sent the server sees that field repeated.
            FilePart otherFilePart = new FilePart("uploadFile", photoFile);
            otherFilePart.setContentType("image/jpeg");

            StringPart stringPart0 = new StringPart("title", title);
            StringPart stringPart1 = new StringPart("content", content);
            StringPart stringPart2 = new StringPart("reportUserId", reportUserId);
            StringPart stringPart3 = new StringPart("province", province);
            stringPart0.setCharSet("UTF-8");
            stringPart1.setCharSet("UTF-8");
            stringPart2.setCharSet("UTF-8");
            stringPart3.setCharSet("UTF-8");
            // One photo gives five parts: [photo0, title, content, reportUserId, province].
            Part[] parts = {otherFilePart, stringPart0, stringPart1, stringPart2, stringPart3};

            PostMethod post = new PostMethod(businessUrl);
            post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            String cookie = CookieManager.getInstance().getCookie(businessUrl);
            if (cookie != null)
              post.setRequestHeader("cookie", cookie);

            httpClient.executeMethod(post);
            retVal = post.getResponseBodyAsString();
            // The number in the log tag matches the photo count of the branch that sent the
            // request.
            Log.i("1--------", retVal);
          }else if (urls.length() == 2) {
            // Paths are read by index, so the order of the array decides which photo comes ahead
            // of the text fields.
            String photoUrl = (String) urls.get(0);
            photoUrl = pathTransform(photoUrl);
            photoUrl = photoUrl.replace("file:", "");
            File photoFile = new File(photoUrl);
            FilePart otherFilePart = new FilePart("uploadFile", photoFile);
            otherFilePart.setContentType("image/jpeg");
            // The second path goes through the same transform and file check as the first; if
            // either file is missing, no request is sent at all.
            String photoUrl1 = (String) urls.get(1);
            photoUrl1 = pathTransform(photoUrl1);
            photoUrl1 = photoUrl1.replace("file:", "");
            File photoFile1 = new File(photoUrl1);
            FilePart otherFilePart1 = new FilePart("uploadFile", photoFile1);
            otherFilePart1.setContentType("image/jpeg");

            StringPart stringPart0 = new StringPart("title", title);
            StringPart stringPart1 = new StringPart("content", content);
            StringPart stringPart2 = new StringPart("reportUserId", reportUserId);
            StringPart stringPart3 = new StringPart("province", province);
            stringPart0.setCharSet("UTF-8");
            stringPart1.setCharSet("UTF-8");
            stringPart2.setCharSet("UTF-8");
            stringPart3.setCharSet("UTF-8");
            // Six parts; the second photo comes last.
            Part[] parts = {otherFilePart, stringPart0, stringPart1, stringPart2, stringPart3, otherFilePart1};

            PostMethod post = new PostMethod(businessUrl);
            post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            String cookie = CookieManager.getInstance().getCookie(businessUrl);
            if (cookie != null)
              post.setRequestHeader("cookie", cookie);

            httpClient.executeMethod(post);
            retVal = post.getResponseBodyAsString();
            Log.i("2--------", retVal);
          } else if (urls.length() == 3) {
            String photoUrl = (String) urls.get(0);
            photoUrl = pathTransform(photoUrl);
            photoUrl = photoUrl.replace("file:", "");
            File photoFile = new File(photoUrl);
            FilePart otherFilePart = new FilePart("uploadFile", photoFile);
            otherFilePart.setContentType("image/jpeg");
            String photoUrl1 = (String) urls.get(1);
            photoUrl1 = pathTransform(photoUrl1);
            photoUrl1 = photoUrl1.replace("file:", "");
            File photoFile1 = new File(photoUrl1);
            FilePart otherFilePart1 = new FilePart("uploadFile", photoFile1);
            otherFilePart1.setContentType("image/jpeg");
            String photoUrl2 = (String) urls.get(2);
            photoUrl2 = pathTransform(photoUrl2);
            photoUrl2 = photoUrl2.replace("file:", "");
            File photoFile2 = new File(photoUrl2);
            FilePart otherFilePart2 = new FilePart("uploadFile", photoFile2);
            otherFilePart2.setContentType("image/jpeg");
            StringPart stringPart0 = new StringPart("title", title);
            StringPart stringPart1 = new StringPart("content", content);
            StringPart stringPart2 = new StringPart("reportUserId", reportUserId);
            StringPart stringPart3 = new StringPart("province", province);
            stringPart0.setCharSet("UTF-8");
            stringPart1.setCharSet("UTF-8");
            stringPart2.setCharSet("UTF-8");
            stringPart3.setCharSet("UTF-8");
            // Trace for paths [a, b, c]: the body order is a, title, content, reportUserId,
            // province, b, c.
            Part[] parts = {otherFilePart, stringPart0, stringPart1, stringPart2, stringPart3, otherFilePart1, otherFilePart2};
            PostMethod post = new PostMethod(businessUrl);
            post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            String cookie = CookieManager.getInstance().getCookie(businessUrl);
            if (cookie != null)
              post.setRequestHeader("cookie", cookie);

            httpClient.executeMethod(post);
            retVal = post.getResponseBodyAsString();
            Log.i("3--------", retVal);
          } else if (urls.length() == 4) {
            String photoUrl = (String) urls.get(0);
            photoUrl = pathTransform(photoUrl);
            photoUrl = photoUrl.replace("file:", "");
            File photoFile = new File(photoUrl);
            FilePart otherFilePart = new FilePart("uploadFile", photoFile);
            otherFilePart.setContentType("image/jpeg");
            String photoUrl1 = (String) urls.get(1);
            photoUrl1 = pathTransform(photoUrl1);
            photoUrl1 = photoUrl1.replace("file:", "");
            File photoFile1 = new File(photoUrl1);
            FilePart otherFilePart1 = new FilePart("uploadFile", photoFile1);
            otherFilePart1.setContentType("image/jpeg");
            String photoUrl2 = (String) urls.get(2);
            photoUrl2 = pathTransform(photoUrl2);
            photoUrl2 = photoUrl2.replace("file:", "");
            File photoFile2 = new File(photoUrl2);
            FilePart otherFilePart2 = new FilePart("uploadFile", photoFile2);
            otherFilePart2.setContentType("image/jpeg");
            String photoUrl3 = (String) urls.get(3);
            photoUrl3 = pathTransform(photoUrl3);
            photoUrl3 = photoUrl3.replace("file:", "");
            File photoFile3 = new File(photoUrl3);
            FilePart otherFilePart3 = new FilePart("uploadFile", photoFile3);
            otherFilePart3.setContentType("image/jpeg");
            StringPart stringPart0 = new StringPart("title", title);
            StringPart stringPart1 = new StringPart("content", content);
            StringPart stringPart2 = new StringPart("reportUserId", reportUserId);
            StringPart stringPart3 = new StringPart("province", province);
            stringPart0.setCharSet("UTF-8");
            stringPart1.setCharSet("UTF-8");
            stringPart2.setCharSet("UTF-8");
            stringPart3.setCharSet("UTF-8");
            // Only the first photo comes before the text; photos 1 to 3 follow province in array
            // order.
            Part[] parts = {otherFilePart, stringPart0, stringPart1, stringPart2, stringPart3, otherFilePart1, otherFilePart2,otherFilePart3};

            PostMethod post = new PostMethod(businessUrl);
            post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            String cookie = CookieManager.getInstance().getCookie(businessUrl);
            if (cookie != null)
              post.setRequestHeader("cookie", cookie);

            httpClient.executeMethod(post);
            retVal = post.getResponseBodyAsString();
            Log.i("4--------", retVal);
          } else if (urls.length() == 5) {
            String photoUrl = (String) urls.get(0);
            photoUrl = pathTransform(photoUrl);
            photoUrl = photoUrl.replace("file:", "");
            File photoFile = new File(photoUrl);
            FilePart otherFilePart = new FilePart("uploadFile", photoFile);
            otherFilePart.setContentType("image/jpeg");
            String photoUrl1 = (String) urls.get(1);
            photoUrl1 = pathTransform(photoUrl1);
            photoUrl1 = photoUrl1.replace("file:", "");
            File photoFile1 = new File(photoUrl1);
            FilePart otherFilePart1 = new FilePart("uploadFile", photoFile1);
            otherFilePart1.setContentType("image/jpeg");
            String photoUrl2 = (String) urls.get(2);
            photoUrl2 = pathTransform(photoUrl2);
            photoUrl2 = photoUrl2.replace("file:", "");
            File photoFile2 = new File(photoUrl2);
            FilePart otherFilePart2 = new FilePart("uploadFile", photoFile2);
            otherFilePart2.setContentType("image/jpeg");
            String photoUrl3 = (String) urls.get(3);
            photoUrl3 = pathTransform(photoUrl3);
            photoUrl3 = photoUrl3.replace("file:", "");
            File photoFile3 = new File(photoUrl3);
            FilePart otherFilePart3 = new FilePart("uploadFile", photoFile3);
            otherFilePart3.setContentType("image/jpeg");
            String photoUrl4 = (String) urls.get(4);
            photoUrl4 = pathTransform(photoUrl4);
            photoUrl4 = photoUrl4.replace("file:", "");
            File photoFile4 = new File(photoUrl4);
            FilePart otherFilePart4 = new FilePart("uploadFile", photoFile4);
            otherFilePart4.setContentType("image/jpeg");
            StringPart stringPart0 = new StringPart("title", title);
            StringPart stringPart1 = new StringPart("content", content);
            StringPart stringPart2 = new StringPart("reportUserId", reportUserId);
            StringPart stringPart3 = new StringPart("province", province);
            stringPart0.setCharSet("UTF-8");
            stringPart1.setCharSet("UTF-8");
            stringPart2.setCharSet("UTF-8");
            stringPart3.setCharSet("UTF-8");
            // Nine parts: photo0, four text fields, then photos 1 to 4.
            Part[] parts = {otherFilePart, stringPart0, stringPart1, stringPart2, stringPart3, otherFilePart1, otherFilePart2,otherFilePart3,otherFilePart4};

            PostMethod post = new PostMethod(businessUrl);
            post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            String cookie = CookieManager.getInstance().getCookie(businessUrl);
            if (cookie != null)
              post.setRequestHeader("cookie", cookie);

            httpClient.executeMethod(post);
            retVal = post.getResponseBodyAsString();
            Log.i("5--------", retVal);
          } else if (urls.length() == 6) {
            String photoUrl = (String) urls.get(0);
            photoUrl = pathTransform(photoUrl);
            photoUrl = photoUrl.replace("file:", "");
            File photoFile = new File(photoUrl);
            FilePart otherFilePart = new FilePart("uploadFile", photoFile);
            otherFilePart.setContentType("image/jpeg");
            String photoUrl1 = (String) urls.get(1);
            photoUrl1 = pathTransform(photoUrl1);
            photoUrl1 = photoUrl1.replace("file:", "");
            File photoFile1 = new File(photoUrl1);
            FilePart otherFilePart1 = new FilePart("uploadFile", photoFile1);
            otherFilePart1.setContentType("image/jpeg");
            String photoUrl2 = (String) urls.get(2);
            photoUrl2 = pathTransform(photoUrl2);
            photoUrl2 = photoUrl2.replace("file:", "");
            File photoFile2 = new File(photoUrl2);
            FilePart otherFilePart2 = new FilePart("uploadFile", photoFile2);
            otherFilePart2.setContentType("image/jpeg");
            String photoUrl3 = (String) urls.get(3);
            photoUrl3 = pathTransform(photoUrl3);
            photoUrl3 = photoUrl3.replace("file:", "");
            File photoFile3 = new File(photoUrl3);
            FilePart otherFilePart3 = new FilePart("uploadFile", photoFile3);
            otherFilePart3.setContentType("image/jpeg");
            String photoUrl4 = (String) urls.get(4);
            photoUrl4 = pathTransform(photoUrl4);
            photoUrl4 = photoUrl4.replace("file:", "");
            File photoFile4 = new File(photoUrl4);
            FilePart otherFilePart4 = new FilePart("uploadFile", photoFile4);
            otherFilePart4.setContentType("image/jpeg");
            String photoUrl5 = (String) urls.get(5);
            photoUrl5 = pathTransform(photoUrl5);
            photoUrl5 = photoUrl5.replace("file:", "");
            File photoFile5 = new File(photoUrl5);
            FilePart otherFilePart5 = new FilePart("uploadFile", photoFile5);
            otherFilePart5.setContentType("image/jpeg");
            StringPart stringPart0 = new StringPart("title", title);
            StringPart stringPart1 = new StringPart("content", content);
            StringPart stringPart2 = new StringPart("reportUserId", reportUserId);
            StringPart stringPart3 = new StringPart("province", province);
            stringPart0.setCharSet("UTF-8");
            stringPart1.setCharSet("UTF-8");
            stringPart2.setCharSet("UTF-8");
            stringPart3.setCharSet("UTF-8");
            // Ten parts, with photos 1 to 5 after province.
            Part[] parts = {otherFilePart, stringPart0, stringPart1, stringPart2, stringPart3, otherFilePart1, otherFilePart2,otherFilePart3,otherFilePart4,otherFilePart5};
            PostMethod post = new PostMethod(businessUrl);
            post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            String cookie = CookieManager.getInstance().getCookie(businessUrl);
            if (cookie != null)
              post.setRequestHeader("cookie", cookie);
            httpClient.executeMethod(post);
            retVal = post.getResponseBodyAsString();
            Log.i("6--------", retVal);
          } else if (urls.length() == 7) {
            String photoUrl = (String) urls.get(0);
            photoUrl = pathTransform(photoUrl);
            photoUrl = photoUrl.replace("file:", "");
            File photoFile = new File(photoUrl);
            FilePart otherFilePart = new FilePart("uploadFile", photoFile);
            otherFilePart.setContentType("image/jpeg");
            String photoUrl1 = (String) urls.get(1);
            photoUrl1 = pathTransform(photoUrl1);
            photoUrl1 = photoUrl1.replace("file:", "");
            File photoFile1 = new File(photoUrl1);
            FilePart otherFilePart1 = new FilePart("uploadFile", photoFile1);
            otherFilePart1.setContentType("image/jpeg");
            String photoUrl2 = (String) urls.get(2);
            photoUrl2 = pathTransform(photoUrl2);
            photoUrl2 = photoUrl2.replace("file:", "");
            File photoFile2 = new File(photoUrl2);
            FilePart otherFilePart2 = new FilePart("uploadFile", photoFile2);
            otherFilePart2.setContentType("image/jpeg");
            String photoUrl3 = (String) urls.get(3);
            photoUrl3 = pathTransform(photoUrl3);
            photoUrl3 = photoUrl3.replace("file:", "");
            File photoFile3 = new File(photoUrl3);
            FilePart otherFilePart3 = new FilePart("uploadFile", photoFile3);
            otherFilePart3.setContentType("image/jpeg");
            String photoUrl4 = (String) urls.get(4);
            photoUrl4 = pathTransform(photoUrl4);
            photoUrl4 = photoUrl4.replace("file:", "");
            File photoFile4 = new File(photoUrl4);
            FilePart otherFilePart4 = new FilePart("uploadFile", photoFile4);
            otherFilePart4.setContentType("image/jpeg");
            String photoUrl5 = (String) urls.get(5);
            photoUrl5 = pathTransform(photoUrl5);
            photoUrl5 = photoUrl5.replace("file:", "");
            File photoFile5 = new File(photoUrl5);
            FilePart otherFilePart5 = new FilePart("uploadFile", photoFile5);
            otherFilePart5.setContentType("image/jpeg");
            String photoUrl6 = (String) urls.get(6);
            photoUrl6 = pathTransform(photoUrl6);
            photoUrl6 = photoUrl6.replace("file:", "");
            File photoFile6 = new File(photoUrl6);
            FilePart otherFilePart6 = new FilePart("uploadFile", photoFile6);
            otherFilePart6.setContentType("image/jpeg");
            StringPart stringPart0 = new StringPart("title", title);
            StringPart stringPart1 = new StringPart("content", content);
            StringPart stringPart2 = new StringPart("reportUserId", reportUserId);
            StringPart stringPart3 = new StringPart("province", province);
            stringPart0.setCharSet("UTF-8");
            stringPart1.setCharSet("UTF-8");
            stringPart2.setCharSet("UTF-8");
            stringPart3.setCharSet("UTF-8");
            // Eleven parts: photo0, four text fields, photos 1 to 6.
            Part[] parts = {otherFilePart, stringPart0, stringPart1, stringPart2, stringPart3, otherFilePart1, otherFilePart2,otherFilePart3,otherFilePart4,otherFilePart5,otherFilePart6};
            PostMethod post = new PostMethod(businessUrl);
            post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            String cookie = CookieManager.getInstance().getCookie(businessUrl);
            if (cookie != null)
              post.setRequestHeader("cookie", cookie);
            httpClient.executeMethod(post);
            retVal = post.getResponseBodyAsString();
            Log.i("7--------", retVal);
          } else if (urls.length() == 8) {
            String photoUrl = (String) urls.get(0);
            photoUrl = pathTransform(photoUrl);
            photoUrl = photoUrl.replace("file:", "");
            File photoFile = new File(photoUrl);
            FilePart otherFilePart = new FilePart("uploadFile", photoFile);
            otherFilePart.setContentType("image/jpeg");
            String photoUrl1 = (String) urls.get(1);
            photoUrl1 = pathTransform(photoUrl1);
            photoUrl1 = photoUrl1.replace("file:", "");
            File photoFile1 = new File(photoUrl1);
            FilePart otherFilePart1 = new FilePart("uploadFile", photoFile1);
            otherFilePart1.setContentType("image/jpeg");
            String photoUrl2 = (String) urls.get(2);
            photoUrl2 = pathTransform(photoUrl2);
            photoUrl2 = photoUrl2.replace("file:", "");
            File photoFile2 = new File(photoUrl2);
            FilePart otherFilePart2 = new FilePart("uploadFile", photoFile2);
            otherFilePart2.setContentType("image/jpeg");
            String photoUrl3 = (String) urls.get(3);
            photoUrl3 = pathTransform(photoUrl3);
            photoUrl3 = photoUrl3.replace("file:", "");
            File photoFile3 = new File(photoUrl3);
            FilePart otherFilePart3 = new FilePart("uploadFile", photoFile3);
            otherFilePart3.setContentType("image/jpeg");
            String photoUrl4 = (String) urls.get(4);
            photoUrl4 = pathTransform(photoUrl4);
            photoUrl4 = photoUrl4.replace("file:", "");
            File photoFile4 = new File(photoUrl4);
            FilePart otherFilePart4 = new FilePart("uploadFile", photoFile4);
            otherFilePart4.setContentType("image/jpeg");
            String photoUrl5 = (String) urls.get(5);
            photoUrl5 = pathTransform(photoUrl5);
            photoUrl5 = photoUrl5.replace("file:", "");
            File photoFile5 = new File(photoUrl5);
            FilePart otherFilePart5 = new FilePart("uploadFile", photoFile5);
            otherFilePart5.setContentType("image/jpeg");
            String photoUrl6 = (String) urls.get(6);
            photoUrl6 = pathTransform(photoUrl6);
            photoUrl6 = photoUrl6.replace("file:", "");
            File photoFile6 = new File(photoUrl6);
            FilePart otherFilePart6 = new FilePart("uploadFile", photoFile6);
            otherFilePart6.setContentType("image/jpeg");
            String photoUrl7 = (String) urls.get(7);
            photoUrl7 = pathTransform(photoUrl7);
            photoUrl7 = photoUrl7.replace("file:", "");
            File photoFile7 = new File(photoUrl7);
            FilePart otherFilePart7 = new FilePart("uploadFile", photoFile7);
            otherFilePart7.setContentType("image/jpeg");
            StringPart stringPart0 = new StringPart("title", title);
            StringPart stringPart1 = new StringPart("content", content);
            StringPart stringPart2 = new StringPart("reportUserId", reportUserId);
            StringPart stringPart3 = new StringPart("province", province);
            stringPart0.setCharSet("UTF-8");
            stringPart1.setCharSet("UTF-8");
            stringPart2.setCharSet("UTF-8");
            stringPart3.setCharSet("UTF-8");
            // Twelve parts, with photos 1 to 7 trailing the text fields.
            Part[] parts = {otherFilePart, stringPart0, stringPart1, stringPart2, stringPart3, otherFilePart1, otherFilePart2,otherFilePart3,otherFilePart4,otherFilePart5,otherFilePart6,otherFilePart7};
            PostMethod post = new PostMethod(businessUrl);
            post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            String cookie = CookieManager.getInstance().getCookie(businessUrl);
            if (cookie != null)
              post.setRequestHeader("cookie", cookie);
            httpClient.executeMethod(post);
            retVal = post.getResponseBodyAsString();
            Log.i("8--------", retVal);
          } else if (urls.length() == 9) {
            String photoUrl = (String) urls.get(0);
            photoUrl = pathTransform(photoUrl);
            photoUrl = photoUrl.replace("file:", "");
            File photoFile = new File(photoUrl);
            FilePart otherFilePart = new FilePart("uploadFile", photoFile);
            otherFilePart.setContentType("image/jpeg");
            String photoUrl1 = (String) urls.get(1);
            photoUrl1 = pathTransform(photoUrl1);
            photoUrl1 = photoUrl1.replace("file:", "");
            File photoFile1 = new File(photoUrl1);
            FilePart otherFilePart1 = new FilePart("uploadFile", photoFile1);
            otherFilePart1.setContentType("image/jpeg");
            String photoUrl2 = (String) urls.get(2);
            photoUrl2 = pathTransform(photoUrl2);
            photoUrl2 = photoUrl2.replace("file:", "");
            File photoFile2 = new File(photoUrl2);
            FilePart otherFilePart2 = new FilePart("uploadFile", photoFile2);
            otherFilePart2.setContentType("image/jpeg");
            String photoUrl3 = (String) urls.get(3);
            photoUrl3 = pathTransform(photoUrl3);
            photoUrl3 = photoUrl3.replace("file:", "");
            File photoFile3 = new File(photoUrl3);
            FilePart otherFilePart3 = new FilePart("uploadFile", photoFile3);
            otherFilePart3.setContentType("image/jpeg");
            String photoUrl4 = (String) urls.get(4);
            photoUrl4 = pathTransform(photoUrl4);
            photoUrl4 = photoUrl4.replace("file:", "");
            File photoFile4 = new File(photoUrl4);
            FilePart otherFilePart4 = new FilePart("uploadFile", photoFile4);
            otherFilePart4.setContentType("image/jpeg");
            String photoUrl5 = (String) urls.get(5);
            photoUrl5 = pathTransform(photoUrl5);
            photoUrl5 = photoUrl5.replace("file:", "");
            File photoFile5 = new File(photoUrl5);
            FilePart otherFilePart5 = new FilePart("uploadFile", photoFile5);
            otherFilePart5.setContentType("image/jpeg");
            String photoUrl6 = (String) urls.get(6);
            photoUrl6 = pathTransform(photoUrl6);
            photoUrl6 = photoUrl6.replace("file:", "");
            File photoFile6 = new File(photoUrl6);
            FilePart otherFilePart6 = new FilePart("uploadFile", photoFile6);
            otherFilePart6.setContentType("image/jpeg");
            String photoUrl7 = (String) urls.get(7);
            photoUrl7 = pathTransform(photoUrl7);
            photoUrl7 = photoUrl7.replace("file:", "");
            File photoFile7 = new File(photoUrl7);
            FilePart otherFilePart7 = new FilePart("uploadFile", photoFile7);
            otherFilePart7.setContentType("image/jpeg");
            String photoUrl8 = (String) urls.get(8);
            photoUrl8 = pathTransform(photoUrl8);
            photoUrl8 = photoUrl8.replace("file:", "");
            File photoFile8 = new File(photoUrl8);
            FilePart otherFilePart8 = new FilePart("uploadFile", photoFile8);
            otherFilePart8.setContentType("image/jpeg");
            StringPart stringPart0 = new StringPart("title", title);
            StringPart stringPart1 = new StringPart("content", content);
            StringPart stringPart2 = new StringPart("reportUserId", reportUserId);
            StringPart stringPart3 = new StringPart("province", province);
            stringPart0.setCharSet("UTF-8");
            stringPart1.setCharSet("UTF-8");
            stringPart2.setCharSet("UTF-8");
            stringPart3.setCharSet("UTF-8");
            // Thirteen parts: photo0, the four text fields, then photos 1 to 8.
            Part[] parts = {otherFilePart, stringPart0, stringPart1, stringPart2, stringPart3, otherFilePart1, otherFilePart2,otherFilePart3,otherFilePart4,otherFilePart5,otherFilePart6,otherFilePart7,otherFilePart8};
            PostMethod post = new PostMethod(businessUrl);
            post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            String cookie = CookieManager.getInstance().getCookie(businessUrl);
            if (cookie != null)
              post.setRequestHeader("cookie", cookie);
            httpClient.executeMethod(post);
            retVal = post.getResponseBodyAsString();
            Log.i("9--------", retVal);
          } else {
            // For example, a ten-entry array produces "unsupported photo count 10", and nothing is
            // sent.
            callbackContext.error("unsupported photo count " + urls.length());
            return;
          }

          // Runs after whichever of the nine branches sent its request; the response body is the
          // only data returned to JavaScript.
          callbackContext.success(retVal);
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          callbackContext.error(e.getMessage());
        } catch (FileNotFoundException e) {
          e.printStackTrace();
          callbackContext.error(e.getMessage());
        } catch (HttpException e) {
          e.printStackTrace();
          callbackContext.error(e.getMessage());
        } catch (JSONException e) {
          e.printStackTrace();
          callbackContext.error(e.getMessage());
        } catch (IOException e) {
          e.printStackTrace();
          callbackContext.error(e.getMessage());
        }
      }
    });
  }

  public String pathTransform(String imageUrl)
  {
  
	// The input is not encoded or checked here; the string is only wrapped so it can be turned
	// back into text with the prefix.
	Uri uri = Uri.parse(imageUrl);
	return "file://"+uri;
  }
  
}
