package app.monitor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class TagManagerTest {
    private final TagManager tags = new TagManager();

    @Test
    public void finishingKeepsOrderAndIgnoresDuplicatesAndUnknownNames() {
        tags.addTag("a");
        tags.addTag("b");
        // A second "a" is ignored while "a" is open.
        tags.addTag("a");
        tags.finishTag("a");
        // Finishing an unknown name changes nothing.
        tags.finishTag("x");
        // A finished tag moves to the end with the "_#finish#" suffix.
        assertEquals(List.of("b", "a_#finish#"), tags.tags);
        tags.tags.add("#stop#");
        // Open tags are finished in place and the "#stop#" marker is dropped.
        tags.removeAllTags();
        assertEquals(List.of("b_#finish#", "a_#finish#"), tags.tags);
    }

    @Test
    public void stopMarkerClearsEverythingOnUpdate() {
        // On an empty list, stopping leaves only the marker.
        tags.stopAllTags();
        assertEquals(List.of("#stop#"), tags.tags);
        tags.updateTags();
        tags.addTag("a");
        tags.addTag("b");
        tags.finishTag("b");
        // Finished tags are dropped on update; open ones stay.
        tags.updateTags();
        assertEquals(List.of("a"), tags.tags);
        tags.stopAllTags();
        // Stopping finishes every open tag, then appends the marker.
        assertEquals(List.of("a_#finish#", "#stop#"), tags.tags);
        tags.updateTags();
        // With the marker present, the update clears everything.
        assertEquals(List.of(), tags.tags);
    }
}
