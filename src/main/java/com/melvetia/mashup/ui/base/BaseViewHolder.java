/*
 * Gives RecyclerView holders one bind entry point: bind stores the adapter position, then calls
 * the subclass's onBind to fill the views.
 */
package com.melvetia.mashup.ui.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int position;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    protected abstract void onBind();

    public void bind(int position) {
        this.position = position;
        onBind();
    }
}
