/*
 * Keeps a RecyclerView adapter's items in an untyped ArrayList and reports each change to the
 * RecyclerView. Single inserts and removals send per-position notices, while bulk adds and clears
 * ask for a full refresh. Subclasses read items through getItem or getItems.
 */
package com.example.josephr.baseutils.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter{

	protected Context context;
	private ArrayList items;

	public BaseRecyclerAdapter(Context context){
		this.context = context;
		this.items = new ArrayList();
	}

	public Context getContext(){
		return context;
	}

	public Object getItem(int position){
		return items.get(position);
	}

	/**
	 * position must lie from 0 to the current size, or ArrayList throws before any notice is sent.
	 */
	public void insertItem(int position, Object item){
		items.add(position, item);
		notifyItemInserted(position);
	}

	/**
	 * Appends at the end; ArrayList.addAll throws on a null list.
	 */
	public void addItems(List items){
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	protected ArrayList getItems(){
		return items;
	}

	public void removeItem(int position){
		items.remove(position);
		notifyItemRemoved(position);
	}

	public void clearItems(){
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount(){
		return items.size();
	}
}
