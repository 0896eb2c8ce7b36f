/*
 * Walks the to-do screen end to end. It opens the screen from the dashboard grid of event 77 and
 * adds two notes through the add and save buttons. It deletes the first note by tapping its row,
 * then resets the singletons and reopens the screen from its own intent. The remaining note must
 * then be read back from storage rather than from memory held by the first screen.
 */
package com.velnotra.saltlakecomiccon.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.ResetSingletons;
import com.velnotra.saltlakecomiccon.ScreenSteps;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** To do, from the dashboard's button: notes added for this event, one deleted by a tap, the rest kept after a restart (reopened by the screen's own intent). */
@RunWith(RobolectricTestRunner.class)
public class ToDoActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void notesAreAddedDeletedAndKept() throws Exception {
        ScreenSteps.sampleEvent(context);
        SpringBoardActivity board = Robolectric.buildActivity(SpringBoardActivity.class, SpringBoardActivity.intent(context, "77")).setup().get();
        // Idling the main looper lets the dashboard finish its posted setup before its grid is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) board.findViewById(R.id.dashboard_grid)).performItemClick(null, 6, 6); // the sample's "To Do" icon
        ToDoActivity todo = ScreenSteps.open(board, ToDoActivity.class);
        // The event id passes from the dashboard into the to-do intent's extra, which ties the
        // notes to that event.
        assertEquals("77", todo.getIntent().getStringExtra("eventId"));
        for (String text : new String[] {"Buy badge holder", "Meet Sam at noon"}) {
            todo.findViewById(R.id.addNoteOpen).performClick();
            ((EditText) todo.findViewById(R.id.noteText)).setText(text);
            todo.findViewById(R.id.saveNote).performClick();
        }
        ListView list = todo.findViewById(R.id.noteList);
        // Tapping a row deletes it, so only the second note remains, and the reopened list must
        // show it at position 0.
        list.performItemClick(null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());

        new ResetSingletons().onSetupApplicationState();
        // Rebuilds the event's DataStore after the reset so the new screen has a store for event
        // 77 to read its notes from.
        DataStore.getInstance(context, "77");
        Intent again = ToDoActivity.intent(context, "77");
        assertEquals(ToDoActivity.class.getName(), again.getComponent().getClassName());
        list = Robolectric.buildActivity(ToDoActivity.class, again).setup().get().findViewById(R.id.noteList);
        assertEquals("Meet Sam at noon", ScreenSteps.row(list, 0, R.id.textRowText));
    }
}
