/*
 * Shows a themed popup menu anchored to the row's dots icon and acts on the chosen item. Share
 * sends the row's file as a content URI through a chooser; delete asks for confirmation and leaves
 * the removal to DeleteImageListener on Yes. The file is looked up from the adapter's list by the
 * stored position each time an item is chosen, not when the listener was made.
 */
package app.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.magnify.lab.R;

import java.io.File;

public class PopupMenuListener implements View.OnClickListener {

    public final int position;
    public final ImageListAdapter adapter;
    public final ImageListAdapter.ImageViewHolder viewHolder;

    public PopupMenuListener(final ImageListAdapter adapter, final ImageListAdapter.ImageViewHolder viewHolder,
                             final int position) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View view){
        // The wrapper applies the popup style to the menu without changing the adapter's own
        // context.
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(adapter.context, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, viewHolder.dotsView);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_share) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);

                    // Same FileProvider authority as OpenImageListener uses; getUriForFile throws
                    // if no provider with that authority covers the file.
                    File file = new File(adapter.files.get(position).getAbsolutePath());
                    Uri photoURI = FileProvider.getUriForFile(adapter.context,
                            adapter.context.getApplicationContext().getPackageName() + ".provider",
                            file);

                    // The read grant lets the app picked in the chooser open the URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    intent.setType("image/png");
                    adapter.context.startActivity(Intent.createChooser(intent, "Share with"));
                } else if (menuItem.getItemId() == R.id.action_delete) {
                    // The file is read now, when Delete is tapped, and handed to
                    // DeleteImageListener together with the position it will remove.
                    AlertDialog.Builder alertDialog =
                            new AlertDialog.Builder(adapter.context);
                    alertDialog
                            .setTitle("Delete image")
                            .setMessage("Are you sure you want to delete this thumbnail?")
                            .setIcon(R.drawable.ic_delete_black_24dp)
                            .setPositiveButton("Yes",
                                    new DeleteImageListener(adapter, adapter.files.get(position),
                                            position))
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        // No does nothing here; the dialog closes itself and both
                                        // the file and the row are kept.
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .create()
                            .show();
                }
                // True tells the popup the click was handled, for both items and for any other
                // item id.
                return true;
            }
        });
        // Shows the popup; fails when the popup has no anchor view
        popup.show();
    }
}
