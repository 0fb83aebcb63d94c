/*
 * An immutable pair of title and content text for one CardAdapter card.
 */
package ddt.ultra.icon.pack.fragment.adapters;

public class CardItem {
    public final String title;
    public final String content;

    public CardItem(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
