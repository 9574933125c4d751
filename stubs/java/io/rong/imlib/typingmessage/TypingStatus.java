// Stands in for RongCloud IM: who is typing which kind of message.
package io.rong.imlib.typingmessage;

public class TypingStatus {

    private final String typingContentType;

    public TypingStatus(String typingContentType) {
        this.typingContentType = typingContentType;
    }

    public String getTypingContentType() {
        return typingContentType;
    }
}
