/*
 * Shows a list of files as rows with name, absolute path and a Glide-loaded thumbnail, backed
 * directly by the files list it is given. Each bind attaches fresh listeners that hold the row
 * position: tapping the row opens the file in a viewer, and the dots icon opens a share or delete
 * menu. The delete path removes entries from this same list and then notifies the adapter, so
 * getItemCount and onBindViewHolder must keep reading that one shared list.
 */
package app.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import com.magnify.lab.R;

import java.io.File;
import java.util.ArrayList;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {

    /**
     * Held by reference as passed in; DeleteImageListener removes entries from it, and the row
     * count follows.
     */
    public final ArrayList<File> files;
    public final Context context;

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView pathView;
        public final ImageView thumbnailView;
        public final ImageView dotsView;
        public final View itemView;
        public final View clickableView;

        public ImageViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.tvName);
            this.pathView = view.findViewById(R.id.tvPath);
            // A TextView marquee scrolls only while the view is selected, so this lets a long path
            // scroll if the layout enables marquee ellipsizing.
            this.pathView.setSelected(true);
            this.thumbnailView = view.findViewById(R.id.ivThumbnail);
            this.clickableView = view.findViewById(R.id.clickableItem);
            this.dotsView = view.findViewById(R.id.ivDots);
            this.itemView = view;
        }
    }

    public ImageListAdapter(final Context context, final ArrayList<File> files) {
        this.context = context;
        this.files = files;
    }

    /*
       Assigning view to be displayed
     */
    @Override
    public ImageListAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.img_item,
                parent, false);
        return new ImageListAdapter.ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageListAdapter.ImageViewHolder holder, int position) {
        holder.nameView.setText(files.get(position).getName());
        holder.pathView.setText(files.get(position).getAbsolutePath());

        // Loading the image with a cross-fade and a 0.1 thumbnail
        RequestManager requestManager = Glide.with(context);
        File file = files.get(position);
        RequestBuilder<Drawable> requestBuilder = requestManager.load(file);
        DrawableTransitionOptions transitionOptions = new DrawableTransitionOptions();
        // The new image fades in over 300 ms without fading out the drawable that was shown before
        // it.
        transitionOptions.crossFade(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(false));
        requestBuilder = requestBuilder.transition(transitionOptions);
        // Also requests a copy at 10 percent of the target size, which is shown until the full
        // image arrives.
        requestBuilder = requestBuilder.thumbnail(0.1F);
        requestBuilder.into(holder.thumbnailView);

        holder.clickableView.setOnClickListener(new OpenImageListener(this, position));
        holder.dotsView.setOnClickListener(new PopupMenuListener(this, holder, position));

    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
