/*
 * Keeps the list of tags that each performance sample sends. A tag's state is set by suffix. A
 * plain name is active, a name ending in _#finish# has ended but is still sent until the next
 * successful post, and a #stop# entry marks a stop. After each successful post, updateTags drops
 * finished tags, or empties the list when a stop entry is present. Every method except addTag and
 * finishTag replaces the list rather than editing it in place.
 */
package app.monitor;

import com.sy.perfermence.utils.LogUtil;

import java.util.ArrayList;

public final class TagManager {
  public static TagManager instance = null;
  public ArrayList<String> tags = new ArrayList<>();

  public static TagManager getInstance() {
    if (instance == null) {
      synchronized (TagManager.class) {
        if (instance == null) {
          instance = new TagManager();
        }
      }
    }
    return instance;
  }

  /**
   * Duplicates are ignored, so adding an existing tag keeps its position.
   */
  public final void addTag(String tagName) {
    if (!this.tags.contains(tagName)) {
      this.tags.add(tagName);
    }
    LogUtil.log("TagUtils", "addTag", "tagName：" + tagName + ", Tags" + this.tags.toString());
  }

  public final void removeAllTags() {
    if (this.tags.size() > 0) {
      ArrayList<String> removeTags = new ArrayList<>();
      int i = 0;
      while (i < this.tags.size()) {
        // Finished tags are kept, active ones are marked finished and stop entries are dropped:
        // [a, b_#finish#, #stop#] becomes [a_#finish#, b_#finish#].
        if (this.tags.get(i).contains("_#finish#")) {
          removeTags.add(this.tags.get(i));
        } else if (!this.tags.get(i).contains("#stop#")) {
          removeTags.add(this.tags.get(i) + "_#finish#");
        }
        i++;
      }
      this.tags = removeTags;
    }
    LogUtil.log("TagUtils", "removeAllTag", "Tags" + this.tags.toString());
  }

  public final void finishTag(String tagName) {
    if (this.tags.contains(tagName)) {
      // Only an exact match is finished, and its finished form moves to the end: finishTag("a") on
      // [a, b] gives [b, a_#finish#].
      this.tags.remove(tagName);
      this.tags.add(tagName + "_#finish#");
    }
    LogUtil.log("TagUtils", "changeTag", "tagName：" + tagName + ", Tags" + this.tags.toString());
  }

  // Drops finished tags; a stop marker clears the whole list
  public final void updateTags() {
    if (tags.size() > 0) {
      ArrayList<String> updateTags = new ArrayList<>();
      for (int i = 0; i < tags.size(); i++) {
        if (tags.get(i).contains("#stop#")) {
          updateTags.clear();
          break;
        }
        // Example: [a, b_#finish#] becomes [a].
        if (!tags.get(i).contains("_#finish#")) {
          updateTags.add(tags.get(i));
        }
      }
      tags = updateTags;
    }
    LogUtil.log("TagUtils", "updateTags", "Tags" + tags.toString());
  }
  
  public final void stopAllTags() {
    if (this.tags.size() > 0) {
      ArrayList<String> stopTags = new ArrayList<>();
      int i = 0;
      // Unlike removeAllTags, every entry is marked finished, so an earlier #stop# becomes
      // #stop#_#finish#; a fresh #stop# is then appended even to an empty list, so [a] becomes
      // [a_#finish#, #stop#].
      while (i < this.tags.size()) {
        if (this.tags.get(i).contains("_#finish#")) {
          stopTags.add(this.tags.get(i));
        } else {
          stopTags.add(this.tags.get(i) + "_#finish#");
        }
        i++;
      }
      this.tags = stopTags;
    }
    this.tags.add("#stop#");
    LogUtil.log("TagUtils", "stopAllTag", " Tags" + this.tags.toString());
  }
}
