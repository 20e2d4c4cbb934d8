/*
 * Generic RecyclerView adapter base that owns the item list, the inflater and an item-click
 * listener, and doubles as the click handler that subclasses attach to their views. Its list
 * mutators change items without notifying the RecyclerView, so subclasses call the notify methods
 * themselves after each change.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ListAdapterBase<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements View.OnClickListener
{

    protected List<T> items;
    protected OnItemClickListener listener;
    protected Context context;
    protected LayoutInflater inflater;

    public ListAdapterBase(Context context)
    {
        super();

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<T>();
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so equal items share an id.
        setHasStableIds(true);
        return getItem(position).hashCode();
    }

    public void setListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns the live list, so changes made through it also skip notification.
     */
    public List<T> getItems() {
        return items;
    }

    public boolean add(T object)
    {
        return items.add(object);
    }

    public boolean addAll(Collection<T> collection)
    {
        if (collection == null) {
            return false;
        }
        return items.addAll(collection);
    }

    public boolean remove(T object)
    {
        return items.remove(object);
    }

    /**
     * Throws for a position outside the list, unlike getItem.
     */
    public T removeAt(int position) {
        return items.remove(position);
    }

    public boolean contains(T object)
    {
        return items.contains(object);
    }

    public void clear()
    {
        items.clear();
    }

    /**
     * A position at or past the count gives null rather than an exception. A negative position
     * still reaches items.get and throws.
     */
    public T getItem(int position)
    {
        if (position < getItemCount())
            return items.get(position);
        return null;
    }

    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    /**
     * Does nothing here. Subclasses override it and call it first.
     */
    @Override
    public void onClick(View v)
    {

    }

    public interface OnItemClickListener
    {
        public void onItemClick(RecyclerView.Adapter<?> adapter, int position);
    }

}
