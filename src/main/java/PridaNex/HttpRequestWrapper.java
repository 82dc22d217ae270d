package PridaNex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Sends a HttpRequest and reads its answer: a JSON answer with a 2xx status goes to the body reader; an error
 * answer becomes a ConnectorException of category HTTP with the server's message ("[code] message").
 */
public class HttpRequestWrapper {
  private final HttpRequest request;
  private ResultBodyReader bodyReader;
  private String body;
  private int statusCode;
  private String contentType;
  private static final java.net.http.HttpClient CLIENT = java.net.http.HttpClient.newBuilder()
    .version(java.net.http.HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(30)).build();

  public HttpRequestWrapper(HttpRequest request) {
    this.request = request;
  }

  public void setBodyReader(ResultBodyReader bodyReader) {
    this.bodyReader = bodyReader;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getContentType() {
    return contentType;
  }

  /** Sends the request with the verb; returns the answer's bytes (empty when they went to the output stream). */
  public byte[] execute(String method) throws ConnectorException {
    byte[] data;
    try {
      java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(request.url))
        .timeout(Duration.ofSeconds(request.timeoutSeconds))
        .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body, StandardCharsets.UTF_8));
      if (body != null) {
        String trimmed = body.trim();
        builder.header("Content-Type", trimmed.startsWith("{") || trimmed.startsWith("[") ? "application/json"
          : "application/x-www-form-urlencoded");
      }
      if (request.authorization != null) {
        builder.header("Authorization", request.authorization);
      }
      java.net.http.HttpResponse<InputStream> answer = CLIENT.send(builder.build(), BodyHandlers.ofInputStream());
      statusCode = answer.statusCode();
      contentType = answer.headers().firstValue("Content-Type").orElse(null);
      OutputStream target = request.binary && request.outputStream != null && statusCode < 400 ? request.outputStream
        : new ByteArrayOutputStream();
      try (InputStream in = answer.body()) {
        in.transferTo(target);
      }
      data = target instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream) target).toByteArray() : new byte[0];
    } catch (IOException | IllegalArgumentException e) {
      throw new ConnectorException(ErrorCategory.DATA_SOURCE, 0, "Cannot reach " + request.url + ": " + e.getMessage(), e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ConnectorException(ErrorCategory.DATA_SOURCE, 0, "The request to " + request.url + " was interrupted.", e);
    }
    String text = request.binary && statusCode < 400 ? "" : new String(data, StandardCharsets.UTF_8);
    boolean json = contentType != null && contentType.contains("json");
    if (bodyReader != null) {
      bodyReader.read(text, json && statusCode < 300);
    }
    if (statusCode >= 400) {
      throw new ConnectorException(ErrorCategory.HTTP, statusCode, errorMessage(text, json), null);
    }
    return data;
  }

  /** The message of an error answer: "[code] message" from its JSON, else the HTTP status line. */
  private String errorMessage(String text, boolean json) {
    if (json) {
      try {
        Object root = new org.json.JSONTokener(text).nextValue();
        String message = null;
        for (String path : new String[] {"detail", "error_description", "error_message", "errors/0/message", "message"}) {
          if (message == null && JsonRetriever.find(root, path) != null) {
            message = JsonResultHandler.text(JsonRetriever.find(root, path));
          }
        }
        String code = null;
        for (String path : new String[] {"status", "error", "code"}) {
          if (code == null && JsonRetriever.find(root, path) != null) {
            code = JsonResultHandler.text(JsonRetriever.find(root, path));
          }
        }
        if (message != null) {
          return (code == null ? "" : "[" + code + "] ") + message + (statusCode == 404 ? " (404 Not Found)" : "");
        }
      } catch (RuntimeException e) {
        // not JSON after all: the status line is the message
      }
    }
    return "HTTP " + statusCode + (statusCode == 404 ? " Not Found" : "");
  }

  public void close() {
  }
}
