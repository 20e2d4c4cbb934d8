/*
 * Shows received File items, each with a name and a remove button. The row and the button both
 * carry the File as their tag and share this adapter's onClick. The remove button reuses one
 * lazily built DeleteDialog, whose listener deletes from disk and then drops the row. Any other
 * click opens the file through ArchiveUtil and rewrites its entry in the recent-files provider
 * with the current time.
 */
package unnamed;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.R;
import com.tools.filexplorer.greenfile.db.RecentFileUris;

import java.io.File;

/**
 * Items are received File objects. The remove button asks for confirmation before deleting;
 * tapping the row opens the file and records it in the recent list.
 */
public class FileReceiveAdapter extends ListAdapterBase
{


    /**
     * Built on the first remove tap and kept afterwards. Its listener looks up items at delete
     * time, so it stays valid across later taps.
     */
    DeleteDialog deleteDialog;

    public FileReceiveAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ReceivedFileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public ReceivedFileViewHolder createHolder(ViewGroup parent, int viewType)
    {
        return new ReceivedFileViewHolder(inflater.inflate(R.layout.item_p2p_reciver_file, parent, false));
    }

    /**
     * The row and the remove button get the same tag, so onClick tells them apart only by view id.
     */
    public void bindHolder(ReceivedFileViewHolder holder, int position)
    {

        File file = (File) getItem(position);
        holder.nameView.setText(file.getName());

        holder.itemView.setTag(file);
        holder.itemView.setOnClickListener(this);
        holder.removeView.setTag(file);
        holder.removeView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The base onClick has an empty body.
        super.onClick(v);
        try {
            File file = (File) v.getTag();
            switch (v.getId()) {
                case R.id.item_remove:
                    if (deleteDialog == null) {
                        deleteDialog = new DeleteDialog(context, new DeleteDialog.OnDeleteListener()
                        {
                            @Override
                            public void onDelete(Dialog dialog, File... files)
                            {
                                dialog.dismiss();
                                if (files != null && files.length != 0) {
                                    for (File file : files) {
                                        // The file is deleted on disk before its row goes. A file
                                        // that could not be deleted keeps its row.
                                        if (!file.delete() && file.exists()) continue;
                                        // indexOf matches by File.equals, which compares paths.
                                        // The position is taken before removal, so
                                        // notifyItemRemoved gets the row the file held.
                                        int pos = items.indexOf(file);
                                        removeAt(pos);
                                        notifyItemRemoved(pos);
                                    }
                                }

                            }

                        });
                    }
                    // The dialog is shared, so setFiles must run before each show to point it at
                    // the file tapped this time.
                    deleteDialog.setFiles(file);
                    deleteDialog.show();

                    break;
                // Reached when the row itself is tapped, since bindHolder sets listeners only on
                // the row and the remove view.
                default: {
                    try {
                        ArchiveUtil.openFile(context, file);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // hidden files are not recorded in the recent list
                    if (!file.getName().startsWith("."))
                    {
                        // Deleting any existing row for this path before the insert leaves one
                        // entry per path, now carrying the latest modify time.
                        context.getContentResolver().delete(RecentFileUris.RECENT_URI, "_data=?", new String[]{file.getAbsolutePath()});
                        ContentValues values = new ContentValues();
                        values.put("_data", file.getAbsolutePath());
                        values.put("_modifydate", System.currentTimeMillis());
                        values.put("_type", 8);
                        context.getContentResolver().insert(RecentFileUris.RECENT_URI, values);
                    }
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    static class ReceivedFileViewHolder extends RecyclerView.ViewHolder
    {


        TextView nameView;
        View removeView;

        public ReceivedFileViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.item_file_name);
            removeView = itemView.findViewById(R.id.item_remove);
        }

    }

}
