/*
 * Describes one emoji entry: small and big icons as resource ids or paths, the text for each size,
 * an identifier and its Type, read and written without checks.
 */
package com.obvoto.careasy.bean.chatbean;

public class EaseEmojicon {
    /**
     * drawable resource id
     */
    private int icon;

    /**
     * big icon resource id
     */
    private int bigIcon;

    /**
     * big icon resource path
     */
    private String bigIconPath;

    /**
     * icon resource path
     */
    private String iconPath;

    /**
     * identifier
     */
    private String identifier;

    /**
     * icon text
     */
    private String emojiText;

    /**
     * big icon text
     */
    private String bigEmojiText;

    /**
     * emoji type
     */
    private Type type;

    /**
     * Either NORMAL or BIG_EXPRESSION; this class stores the value but never acts on it.
     */
    public enum Type {
        NORMAL,

        BIG_EXPRESSION,

    }

    /**
     * Leaves icon and bigIcon at 0 and every other field null; icon and type have no setters, so
     * they stay that way.
     */
    public EaseEmojicon() {
    }

    /**
     * Sets only icon, text and type; bigIcon stays 0 and identifier null until their setters run,
     * and both paths stay null because no method here assigns them.
     */
    public EaseEmojicon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public int getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(int bigIcon) {
        this.bigIcon = bigIcon;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public void setEmojiText(String emojiText) {
        this.emojiText = emojiText;
    }

    public String getBigEmojiText() {
        return bigEmojiText;
    }

    public void setBigEmojiText(String bigEmojiText) {
        this.bigEmojiText = bigEmojiText;
    }

    public Type getType() {
        return type;
    }
    
    public String getIconPath() {
        return iconPath;
    }
    
    public String getBigIconPath() {
        return bigIconPath;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
