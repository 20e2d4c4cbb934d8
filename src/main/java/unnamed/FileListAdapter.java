/*
 * Lists File items for FileChooserDialog, showing each one with a type icon and its name.
 * bindHolder picks the icon and tags the row with its File. onClick reads that tag back and either
 * steps the dialog into a directory or finishes the dialog with the file's absolute path.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.R;
import com.tools.filexplorer.greenfile.db.FileTypes;

import java.io.File;

public class FileListAdapter extends ListAdapterBase
{


    /**
     * May be null, in which case clicks are ignored.
     */
    FileChooserDialog dialog;

    public FileListAdapter(Context context, FileChooserDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public FileViewHolder createHolder(ViewGroup parent, int viewType)
    {
        return new FileViewHolder(inflater.inflate(R.layout.view_check_floder_item, parent, false));
    }


    /**
     * getItem returns null for a position at or past the item count, which the early return
     * covers. The icon comes from the first match in a fixed order: directory, audio, video,
     * image, document, ".apk", archive, then a fallback. So a name matched by more than one check
     * gets the icon of the earliest one.
     */
    public void bindHolder(FileViewHolder holder, int position)
    {
        File file = (File) getItem(position);
        if (file == null) {
            return;
        }
        int icon;
        if (file.isDirectory()) {
            icon = R.drawable.floder_file_icon;
        } else if (FileUtils.matchesType(file.getName(), FileTypes.AUDIO_EXTENSIONS)) {
            icon = R.drawable.audio_mini_icon;
        } else if (FileUtils.matchesType(file.getName(), FileTypes.VIDEO_EXTENSIONS)) {
            icon = R.drawable.vedio_mini_icon;
        } else if (FileUtils.matchesType(file.getName(), FileTypes.IMAGE_EXTENSIONS)) {
            icon = R.drawable.image_mini_icon;
        } else if (FileUtils.matchesType(file.getName(), FileTypes.DOCUMENT_EXTENSIONS)) {
            icon = R.drawable.doc_mini_icon;
        } else if (FileUtils.matchesType(file.getName(), ".apk")) {
            icon = R.drawable.apk_mini_icon;
        } else if (FileUtils.matchesType(file.getName(), FileTypes.ARCHIVE_EXTENSIONS)) {
            icon = R.drawable.zip_mini_icon;
        } else {
            icon = R.drawable.unknow_file_icon;
        }

        holder.iconView.setImageResource(icon);
        holder.nameText.setText(file.getName());
        // onClick reads this tag to know which file was tapped, because the same holder is rebound
        // to other files as rows recycle.
        holder.itemView.setTag(file);
        holder.itemView.setOnClickListener(this);
    }

    class FileViewHolder extends RecyclerView.ViewHolder
    {


        ImageView iconView;
        TextView nameText;

        public FileViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.file_name);
            iconView = itemView.findViewById(R.id.file_icon);
        }
    }

    /**
     * Directories open in place through navigateTo, and any other file ends the dialog through
     * finishWithPath.
     */
    @Override
    public void onClick(View v) {
        if (dialog != null) {
            File file = (File) v.getTag();
            if (file.isDirectory()) {
                dialog.navigateTo(file.getAbsolutePath());
            } else {
                dialog.finishWithPath(file.getAbsolutePath());
            }

        }
    }


}
