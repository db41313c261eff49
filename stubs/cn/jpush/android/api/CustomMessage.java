// Stand-in for JPush (not served): a custom (pass-through) message.
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String message;
    public String extra;
    public String title;
    public String contentType;

    @Override
    public String toString() {
        return "CustomMessage{messageId=" + messageId + ", message=" + message + ", extra=" + extra + ", title="
                + title + ", contentType=" + contentType + "}";
    }
}
