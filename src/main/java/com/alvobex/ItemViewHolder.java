package com.alvobex;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * The views of one list_item row, looked up once and kept in the row's tag.
 */
class ItemViewHolder
{
	final View base;

	ItemViewHolder(View view)
	{
		base = view;
	}

	ImageView getImageLockView()
	{
		return (ImageView) base.findViewById(R.id.imageLock);
	}

	TextView getItemTitle()
	{
		return (TextView) base.findViewById(R.id.itemTitle);
	}

	TextView getClickSumValue()
	{
		return (TextView) base.findViewById(R.id.clickSum);
	}

	TextView getItemDesc()
	{
		return (TextView) base.findViewById(R.id.itemDesc);
	}

	TableLayout getTableLayout()
	{
		return (TableLayout) base.findViewById(R.id.tableLayout);
	}
}
