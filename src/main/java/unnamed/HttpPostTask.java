/*
 * Sends one form-encoded body by HTTP POST and parses the tagged reply into public fields that the
 * starting thread reads. run sets progressText at each stage and calls notifyAll so anything
 * waiting on this object can refresh its label. It then maps the response code, or on HTTP 200 the
 * success tag in the body, to status, message and errorMessage. Connection failures are caught and
 * reported through message and progressText rather than thrown.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Objeto para realizar peticiones HTTP por POST a través de otro thread.
 */
public final class HttpPostTask implements Runnable {
  private ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
  private String url = null;
  private String requestBody = null;
  /**
   * Used only in progress text; for example, request 3 shows the sending message followed by " 3
   * ...".
   */
  private int requestNumber = 0;
  /**
   * The body decoded as UTF-8; it stays null unless the server answered 200.
   */
  public String response = null;
  // 2: accepted, 1: success flag "0", 0: any other result
  public int status = 0;
  public String successFlag = null;
  public String message = null;
  public String errorMessage = null;
  /**
   * Another thread reads this to label progress; it starts empty and is replaced at each stage.
   */
  public String progressText = "";

  public HttpPostTask(String url, String requestBody, int requestNumber) {
    this.url = url;
    this.requestBody = requestBody;
    this.requestNumber = requestNumber;
  }
  /**
   * Realiza el pedido por POST.
   */
  public final synchronized void run() {
    byte postData[];
    HttpConnection c = null;
    InputStream is = null;
    OutputStream os = null;
    int rc;
    try {
      progressText = UiStrings.connectingMessage;
      // Wakes any thread waiting on this task so it can show the new text; notifyAll is allowed
      // here because run is synchronized.
      notifyAll();
      c = (HttpConnection) Connector.open(this.url);
      c.setRequestMethod(HttpConnection.POST);
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      // Built from the AppConfig platform, profile, configuration and version strings joined by
      // spaces; any unset one appears as "null".
      c.setRequestProperty("User-Agent", AppConfig.platformName + " " + AppConfig.profileName + " " + AppConfig.configurationName + " " + AppConfig.midletVersion);
      os = c.openOutputStream();
      // getBytes uses the platform default charset.
      postData = this.requestBody.getBytes();
      progressText = UiStrings.sendingRecordsMessage + " " + this.requestNumber + " ...";
      notifyAll();
      os.write(postData);
      progressText = UiStrings.obtainingResultsMessage + " " + this.requestNumber + " ...";
      notifyAll();
      rc = c.getResponseCode();
      // The 5xx codes listed here are reported with the code appended, 401 and other non-200 codes
      // get their own messages, and status stays 0 in all of these cases.
      if (
          rc == HttpConnection.HTTP_NOT_IMPLEMENTED ||
          rc == HttpConnection.HTTP_VERSION ||
          rc == HttpConnection.HTTP_INTERNAL_ERROR ||
          rc == HttpConnection.HTTP_GATEWAY_TIMEOUT ||
          rc == HttpConnection.HTTP_BAD_GATEWAY
      ) {
        this.message = UiStrings.serverErrorStatusMessage + " " + rc;
        this.errorMessage = "";
      } else if (rc == HttpConnection.HTTP_UNAUTHORIZED) {
        this.message = UiStrings.authenticationErrorTitle;
        this.errorMessage = UiStrings.authenticationFailedMessage;
      } else if (rc != HttpConnection.HTTP_OK) {
        this.message = UiStrings.invalidServerResponseMessage + " [" + rc + "]";
        this.errorMessage = "";
      } else {
        is = c.openInputStream();
        // getLength returns -1 when the length is unknown, so the body is read byte by byte until
        // end of stream; otherwise it is read into a buffer of exactly that size.
        int length = (int) c.getLength();
        int ch;
        if (length <= 0) {
          while ((ch = is.read()) != -1 ) {
            writeByte((byte) ch);
          }
        } else {
          byte responseData[] = new byte[length];
          int offset = 0;
          // read may return fewer bytes than asked, so offset advances by each count until length
          // bytes arrive or the stream ends.
          while (offset < length && (ch = is.read(responseData, offset, length - offset)) != -1) {
            offset += ch;
          }
          writeBytes(responseData);
        }
        this.response = new String(responseBuffer.toByteArray(), "UTF-8");
        this.successFlag = HttpUtils.extractTagContent("success", this.response);
        this.message = HttpUtils.extractTagContent("message", this.response);
        // The errors tag is extracted first and error is then taken from its content, so only a
        // nested error tag reaches errorMessage.
        this.errorMessage = HttpUtils.extractTagContent("errors", this.response);
        this.errorMessage = HttpUtils.extractTagContent("error", this.errorMessage);
        // A success value other than "1" or "0" makes the raw response the message.
        if (this.successFlag.equals("1")) {
          progressText = UiStrings.fillSentMessage;
          this.status = 2;
        } else if (this.successFlag.equals("0")) {
          this.status = 1;
        } else {
          this.message = this.response;
          progressText = UiStrings.serverUnavailableMessage;
          this.status = 0;
        }
      }
    } catch (IllegalArgumentException error) {
      // Connector.open throws IllegalArgumentException for a malformed URL. Each catch reports its
      // cause in message and progressText and leaves status at 0.
      progressText = UiStrings.invalidUrlMessage;
      this.message = UiStrings.invalidUrlMessage;
      this.errorMessage = "";
    } catch (ConnectionNotFoundException error) {
      progressText = UiStrings.connectionNotFoundMessage;
      this.message = UiStrings.connectionNotFoundMessage;
      this.errorMessage = "";
    } catch (SecurityException error) {
      progressText = UiStrings.connectionNotPermittedMessage;
      this.message = UiStrings.connectionNotPermittedMessage;
      this.errorMessage = "";
    } catch (IOException error) {
      progressText = UiStrings.connectionErrorMessage;
      this.message = UiStrings.connectionErrorMessage;
      this.errorMessage = "";
    }
    finally {
      // Streams are closed before the connection. A close failure overwrites message with the
      // connection error, even after a successful exchange.
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
        if (c != null) {
          c.close();
        }
      }
      catch (IOException error) {
        progressText = UiStrings.connectionErrorMessage;
        this.message = UiStrings.connectionErrorMessage;
        this.errorMessage = "";
      }
    }
  }

  private void writeByte(byte c) {
    this.responseBuffer.write(c);
  }

  private void writeBytes(byte[] s) {
    // Copies the whole fixed-length buffer into responseBuffer one byte at a time.
    for (int i=0; i<s.length; i++) {
      writeByte(s[i]);
    }
  }
}
