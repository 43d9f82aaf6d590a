/*
 * Converts a list of PostDTO objects into Post models and carries them together with a new-posts
 * flag and the menu slug of the list they belong to. setPosts walks each DTO once. For each one it
 * pulls out the featured image source and likes, the first category name, a UTC parse of the GMT
 * date string, the source meta, a comma-joined tag string and up to four related post IDs, then
 * adds one Post. getPosts returns null until setPosts has run, because the field has no initial
 * value.
 */
package com.pelnovik.app.events;

import com.pelnovik.app.dtos.HealthTipTagDTO;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.models.Post;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class PostsEvent {
    private ArrayList<Post> posts;
    private boolean isNewPosts = false;
    // The list the posts belong to: the poster's menu slug, or its own name for a list without one.
    private String menuSlug;

    public String getMenuSlug() {
        return menuSlug;
    }

    public void setMenuSlug(String menuSlug) {
        this.menuSlug = menuSlug;
    }

    public boolean isNewPosts() {
        return isNewPosts;
    }


    public void setIsNewPosts(boolean isNewPosts) {
        this.isNewPosts = isNewPosts;
    }

    public ArrayList<Post> getPosts() {
        return posts;
    }

    /**
     * Replaces any earlier list with a new one; a null argument throws NullPointerException in the
     * loop, since Java's for-each needs a non-null collection.
     */
    public void setPosts(ArrayList<PostDTO> newPostDTOList) {
        this.posts = new ArrayList<>();

        for (PostDTO postDTO : newPostDTOList) {
            String featuredImageUrl = null;
            // Without a featured image the URL stays null while likes default to 0.
            Long likesCount = 0L;
            if (postDTO.getFeaturedImage() != null) {
                featuredImageUrl = postDTO.getFeaturedImage().getSource();
                likesCount = postDTO.getFeaturedImage().getLikes();
            }

            String category = null;
            // Only the first category is kept; each check guards against missing terms, a missing
            // list, an empty list or a null first entry.
            if (postDTO.getTerms() != null &&
                    postDTO.getTerms().getCategory() != null &&
                    postDTO.getTerms().getCategory().size() > 0 &&
                    postDTO.getTerms().getCategory().get(0) != null) {
                category = postDTO.getTerms().getCategory().get(0).getName();
            }

            Long publishedOn = null;
            try {
                // The ParsePosition form of parse stops at the first character the pattern cannot
                // match, so text after the seconds, such as a fraction or zone suffix, is ignored
                // rather than rejected.
                SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                sdfSource.setTimeZone(TimeZone.getTimeZone("UTC"));
                // On a string that does not match, parse returns null and getTime throws; the
                // catch logs it and publishedOn stays null.
                publishedOn = sdfSource.parse(postDTO.getDateGMT(), new ParsePosition(0)).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String sourceName = "", sourceUrl = "";
            if (postDTO.getMeta() != null) {
                sourceName = postDTO.getMeta().getSource_name();
                sourceUrl = postDTO.getMeta().getSource_url();
            }

            // Tag names are joined with ", " and the trailing separator is cut off. With tags A
            // and B the builder holds "A, B, ", and dropping the last two characters gives "A, B";
            // an empty tag list gives "".
            String healthTipsTags = "";
            if (postDTO.getTerms() != null &&
                    postDTO.getTerms().getHealth_tip_tags() != null) {

                StringBuilder builder = new StringBuilder();
                for (HealthTipTagDTO tag : postDTO.getTerms().getHealth_tip_tags()) {
                    builder.append(tag.getName())
                            .append(", ");
                }
                String healthTipsTagsTemp = builder.toString();

                if (healthTipsTagsTemp.isEmpty()) {
                    healthTipsTags = "";
                } else {
                    healthTipsTags = healthTipsTagsTemp.substring(0, healthTipsTagsTemp
                            .length() - 2);
                }
            }

            // Stays null when there are no related posts; otherwise it holds the first four IDs at
            // most, comma-joined without spaces, so six related posts with IDs 1 to 6 give
            // "1,2,3,4".
            String relatedPostIds = null;
            try {
                if (postDTO.getRelated() != null && postDTO.getRelated().size() > 0) {
                    final int MAX_ALLOWED_RELATED_POSTS = 4;

                    int relatedPostSize = postDTO.getRelated().size();
                    if (relatedPostSize > MAX_ALLOWED_RELATED_POSTS) {
                        // Max Allowed Related post is 4
                        relatedPostSize = MAX_ALLOWED_RELATED_POSTS;
                    }

                    StringBuilder ids = new StringBuilder();
                    for (int i = 0; i < relatedPostSize; i++) {
                        ids.append(postDTO.getRelated().get(i).getID());
                        if (i < relatedPostSize - 1) {
                            ids.append(",");
                        }
                    }
                    relatedPostIds = ids.toString();
                }
            } catch (Exception ex) {
                // Any exception while collecting IDs, such as a null entry, leaves relatedPostIds
                // null, because it is assigned only after the loop completes.
                ex.printStackTrace();
            }

            String type = postDTO.getType();

            // Arguments are positional and must follow the Post constructor's order; the raw GMT
            // date string is passed alongside its parsed millis.
            this.posts.add(new Post(postDTO.getID(),
                    featuredImageUrl, // featured image url
                    postDTO.getTitle(), // title
                    postDTO.getSlug(), // slug
                    postDTO.getLink(), // permalink
                    postDTO.getExcerpt(), // excerpt
                    postDTO.getContent(), // detail
                    category, // category
                    postDTO.getDateGMT(), // published on
                    publishedOn, // published on long
                    relatedPostIds, // related post ids
                    sourceName, // source name
                    sourceUrl, // source url
                    healthTipsTags, // health tips tags
                    type, // post type
                    likesCount));
        }
    }
}
