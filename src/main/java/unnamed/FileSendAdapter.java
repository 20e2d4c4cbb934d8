/*
 * Lists file paths queued for sending, each with its path text, a progress bar and a remove
 * button. Removing a path drops it from the items, tells the RecyclerView which row went, then
 * asks SendFilesFragment to refresh.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tools.filexplorer.greenfile.R;

public class FileSendAdapter extends ListAdapterBase
{


    SendFilesFragment fragment;
    /**
     * Read at bind time, so a change shows only on rows bound afterwards.
     */
    boolean hideRemove;

    public FileSendAdapter(Context context, SendFilesFragment fragment) {
        super(context);
        this.fragment = fragment;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SendViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setHideRemove(boolean hideRemove) {
        this.hideRemove = hideRemove;
    }

    public SendViewHolder createHolder(ViewGroup parent, int viewType)
    {
        return new SendViewHolder(inflater.inflate(R.layout.item_p2p_send_file, parent, false));
    }

    /**
     * Progress is reset to 0 on every bind because a recycled holder may still show another row's
     * bar. Only the remove button gets a click listener; the row itself has none.
     */
    public void bindHolder(SendViewHolder holder, int position)
    {
        String filePath = (String) getItem(position);
        holder.pathView.setText(filePath);
        holder.progressBar.setProgress(0);

        holder.removeView.setTag(filePath);
        holder.removeView.setVisibility(hideRemove ? View.GONE : View.VISIBLE);
        holder.removeView.setOnClickListener(this);
    }

    /**
     * Clicks on anything other than the remove button fall through the switch and do nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            String filePath = (String) v.getTag();
            int pos;
            switch (v.getId()) {
                case R.id.item_remove:
                    // The position is read before removal. indexOf and remove both act on the
                    // first equal string, so with duplicate paths they target the same row.
                    pos = items.indexOf(filePath);
                    remove(filePath);
                    notifyItemRemoved(pos);
                    // If fragment is null, the exception is caught below after the row is already
                    // gone.
                    fragment.refresh();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static final class SendViewHolder extends RecyclerView.ViewHolder
    {

        public TextView pathView;
        public ProgressBar progressBar;
        public View removeView;

        public SendViewHolder(View itemView) {
            super(itemView);
            pathView = itemView.findViewById(R.id.item_file_path);
            progressBar = itemView.findViewById(R.id.item_progress);
            removeView = itemView.findViewById(R.id.item_remove);

        }
    }
}
