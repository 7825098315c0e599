/*
 * Stand-in for the BottomSheet library (not served by any registry here): a dialog with a title
 * and a list of items, each a text with an optional icon. A tap on an item calls the item click
 * listener with its position and closes the sheet.
 */
package de.mrapp.android.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {

  private BottomSheet(Context context) {
    super(context);
  }

  private static class Item {
    final long id;
    final CharSequence title;
    final Drawable icon;

    Item(long id, CharSequence title, Drawable icon) {
      this.id = id;
      this.title = title;
      this.icon = icon;
    }

    @Override
    public String toString() {
      return title.toString();
    }
  }

  public static class Builder {
    private final Context context;
    private final List<Item> items = new ArrayList<>();
    private int title;
    private AdapterView.OnItemClickListener listener;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setTitle(int titleId) {
      title = titleId;
      return this;
    }

    public Builder addItem(int id, CharSequence title) {
      return addItem(id, title, null);
    }

    public Builder addItem(int id, CharSequence title, Drawable icon) {
      items.add(new Item(id, title, icon));
      return this;
    }

    public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
      this.listener = listener;
      return this;
    }

    /**
     * The sheet is a plain Dialog holding a ListView of the platform's simple list rows, so it
     * shows where a default dialog does instead of rising from the bottom edge like the library's
     * sheet.
     */
    public BottomSheet create() {
      BottomSheet sheet = new BottomSheet(context);
      sheet.setTitle(title);
      ListView list = new ListView(context);
      list.setId(android.R.id.list);
      list.setAdapter(new ArrayAdapter<Item>(context, android.R.layout.simple_list_item_1, items) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          TextView view = (TextView) super.getView(position, convertView, parent);
          Drawable icon = getItem(position).icon;
          if (icon != null) {
            icon.setBounds(0, 0, 64, 64);
          }
          view.setCompoundDrawables(icon, null, null, null);
          view.setCompoundDrawablePadding(16);
          return view;
        }

        @Override
        public long getItemId(int position) {
          return getItem(position).id;
        }
      });
      list.setOnItemClickListener((parent, view, position, id) -> {
        if (listener != null) {
          listener.onItemClick(parent, view, position, id);
        }
        sheet.dismiss();
      });
      sheet.setContentView(list);
      return sheet;
    }
  }
}
