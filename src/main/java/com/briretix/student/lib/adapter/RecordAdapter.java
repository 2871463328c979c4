/*
 * RecyclerView adapter for recorded classes: setData appends a page of records and clearData
 * empties the list, each followed by a full refresh. Binding sets the item's short description and
 * a click handler that reports the holder's current position. Every item shows the one cover at
 * BriretixProp.getCover_path; the adapter caches that bitmap with the path it came from, and
 * loadCover downloads it on a background thread and posts the result back to the main thread.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.HistoryClassEntity;
import com.briretix.util.BriretixProp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The recorded classes, page after page: setData adds a page. Every item shows the one cover
 * whose address BriretixProp.getCover_path holds; it is fetched once for each address.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.Holder> {

    public interface OnClickListener {
        void onClick(View v, int position);
    }

    /**
     * Public and only appended to by setData, so pages accumulate until clearData.
     */
    public ArrayList<HistoryClassEntity.RsBean> dataList = new ArrayList<>();
    private final Context context;
    private OnClickListener listener;
    /**
     * coverPath and cover are only touched on the main thread; the worker thread reads just its
     * own captured path.
     */
    private String coverPath;
    private Bitmap cover;

    public RecordAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<HistoryClassEntity.RsBean> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_record, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.desc.setText(dataList.get(position).getShortDesc());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition reports where the item is now, not where it was bound;
                // setListener must have been called before any click.
                listener.onClick(v, holder.getAdapterPosition());
            }
        });
        String path = BriretixProp.getCover_path();
        // Same path as the cached one: show the cached bitmap, which is still null while the
        // download runs, so the image stays empty until the refresh after it arrives.
        if (path != null && path.equals(coverPath)) {
            holder.cover.setImageBitmap(cover);
        } else if (path != null) {
            loadCover(path);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private void loadCover(final String path) {
        // Setting coverPath before the thread starts makes later binds with this path wait for
        // this download instead of starting another, and marks any older download as stale.
        coverPath = path;
        cover = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(path).openStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    // Bytes that do not decode give a null bitmap, which is then cached as the
                    // cover.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A result is dropped if the cover path changed meanwhile, so a slow
                            // older download cannot replace a newer cover.
                            if (path.equals(coverPath)) {
                                cover = bitmap;
                                // Refreshes every item, since they all show the same cover.
                                notifyDataSetChanged();
                            }
                        }
                    });
                } catch (IOException e) {
                    // On failure coverPath stays set, so binds with this path show no image and do
                    // not start another download.
                    Log.e("RecordAdapter", "cover " + path, e);
                }
            }
        }).start();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView desc;

        Holder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.image_record_cover);
            desc = (TextView) itemView.findViewById(R.id.text_record_desc);
        }
    }
}
