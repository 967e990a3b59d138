/*
 * Mutable bean for a single news item with a getter and setter per field. The no-argument
 * constructor leaves the ints at zero and the strings null. The six-argument constructor fills
 * every field except imageLink, which stays null until setImageLink is called.
 */
package it.elratra.wwp.model;

public class News {

    private int id;
    private String text;
    private String title;
    private int assetId;
    private String tags;
    private String imageLink;
    /**
     * Kept as a raw string; nothing here parses or checks its format.
     */
    private String pubblicazione;

    public News() {
    }

    /**
     * Argument order differs from field order: pubblicazione comes last, and no imageLink argument
     * exists.
     */
    public News(int id, String text, String title, int assetId, String tags, String pubblicazione) {
        this.id = id;
        this.text = text;
        this.title = title;
        this.assetId = assetId;
        this.tags = tags;
        this.pubblicazione = pubblicazione;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getPubblicazione() {
        return pubblicazione;
    }

    public void setPubblicazione(String pubblicazione) {
        this.pubblicazione = pubblicazione;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

}
