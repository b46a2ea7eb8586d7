/*
 * Presents the services read from the database as a list of tickable rows and lets the user set a
 * quantity and price for each. It keeps a running total and returns the choice to the calling
 * screen as comma-separated id:quantity:price entries. onCreate reads the person, adult and child
 * counts and any earlier selection from the intent into static fields and the cart list selitems,
 * and onStart then builds the rows with rebuildList. Tick, quantity and price listeners write into
 * selitems and call refreshTotal, which reads the ticked rows back from the view tree. The exit
 * button calls submitSelection to build the result string and finish, and a RESULT_OK return from
 * the service editor rebuilds the list.
 */
package gmin.app.reservations.ds.free;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import common.ItemRecordReader;
import app.calc.DatabaseHelper;
import app.calc.PersonRecord;
import app.calc.ServiceSetupHelper;
import app.calc.ValueRecord;
import app.calc.ReceiptBuilder;
import app.calc.AppInfo;
import app.calc.SettingsStore;
import app.calc.AppointmentRepository;
import cart.CartItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Screen state is split between views and fields: which services are chosen is read from the check
 * boxes, while quantity and price come from the matching entry in selitems.
 */
public class ServiceSelectAct_ds extends ComponentActivity {
  /**
   * Context handed to helpers and new views throughout; anonymous listeners reach it as
   * ServiceSelectAct_ds.this.act.
   */
  ComponentActivity act = this;

  // data related
  private DatabaseHelper db;
  /**
   * Created and set up at the end of onCreate.
   */
  private ServiceSetupHelper dh;
  private SettingsStore ds;
  /**
   * Static, so these counts outlive one instance; onCreate overwrites all three from the intent
   * extras dr, adc and chc, defaulting to 0, so the initial -1 of dr is seen only before the first
   * onCreate.
   */
  private static int dr = -1; // 1,2,...
  private static int adc = 0; // 1,2,...
  private static int chc = 0; // 1,2,...

  /**
   * Cart entries, at most one per service id, shared by every method here; onCreate replaces it
   * with the parsed incoming selection or an empty list, so nothing may read it before onCreate.
   * Unticking a row keeps its entry here.
   */
  private static ArrayList<CartItem> selitems = null;
  /** Services unticked here, whose cart entries a rebuilt list leaves unticked. */
  private final HashSet<Long> unticked = new HashSet<>();
  /**
   * Replaced in onCreate by a space plus the first word of the price unit setting, and shown after
   * each price.
   */
  String unit = " ";

  // view related
  private int itemSize = 48;

  /**
   * Row container that carries its service id, so setServiceChecked can find the row of a service
   * among the list's children.
   */
  private class ServiceRowLayout extends LinearLayout {

    private long id = 0;

    public ServiceRowLayout(Context context, long id) {
      super(context);
      this.id = id;
    }

    public long getServiceId() {
      return id;
    }

  }
  /**
   * Check box carrying its service id; buildSelectionString and refreshTotal take the chosen ids
   * from the ticked instances.
   */
  class ServiceCheckBox extends CheckBox {

    private long id = 0;

    public ServiceCheckBox(Context context, long id) {
      super(context);
      this.id = id;
    }

    public long getServiceId() {
      return id;
    }

  }

  /**
   * Quantity field shown only on type -9996 rows; its id lets its own watcher, and the price
   * watcher of the same row, find the cart entry to update.
   */
  class QuantityEditText extends EditText {

    private long id = 0;

    public QuantityEditText(Context context, long id) {
      super(context);
      this.id = id;
      setTextAppearance(R.style.dynamic_style_listitem_normal);
      setTextColor(AppInfo.getThemeColor(context, R.attr.skinListItemTextConstantColor));
      setBackgroundResource(AppInfo.getThemeResource(context, R.attr.skinListEditItemBg));
    }

    public long getServiceId() {
      return id;
    }

  }

  /**
   * Read-only box showing the quantity on rows whose type is not -9996; setServiceChecked finds it
   * by class to rewrite its text.
   */
  class PriceTextView extends TextView {

    private long id = 0;

    public PriceTextView(Context context, long id) {
      super(context);
      this.id = id;
    }

  }

  /**
   * Maps the four item type codes to their label strings, with any other code giving "?", and
   * appends the lowercased confirmation label when the state is -9994; for example type -9997 with
   * state -9994 gives the max-only label, then " / ", then the confirmation label.
   */
  private String statusText(int typeIndex, int status) {
    String stx = "?";
    // service type codes
    switch (typeIndex) {
      case -9999:
        stx = act.getString(R.string.label_default_item_type);
        break;
      case -9998:
        stx = act.getString(R.string.label_default_simultaneous_type);
        break;
      case -9997:
        stx = act.getString(R.string.label_default_maxonly_type);
        break;
      case -9996:
        stx = act.getString(R.string.label_custom_order);
        break;
    }

    if (status == -9994) {
      stx += " / " + act.getString(R.string.label_booking_item_require_confirm).toLowerCase();
    }

    return stx;
  }

  /**
   * Scans the list returned by ItemRecordReader.getItems for the id and returns that item's type
   * code, or -1 when no item has it; buildSelectionString uses the -1 to drop services no longer
   * in the database.
   */
  private int findServiceType(long itemId) {
    ArrayList<PersonRecord> items = ItemRecordReader.getItems(act, db);
    for (PersonRecord el : items) {
      if (el.getId() == itemId) {
        return el.getValues().getAsInteger(act.getString(R.string.dbkey_item_type));
      }
    }
    return -1;
  }

  /**
   * Runs from a check box listener. On tick it makes sure a cart entry exists and works out the
   * quantity to show; on untick the shown quantity stays empty. It then writes that text into the
   * service's row and recomputes the total.
   */
  private void setServiceChecked(long serviceId, boolean state) {
    String itemQuantity = "";
    // Recorded first so a later rebuildList shows the same tick state, because the cart entry
    // itself is kept on untick.
    if (state) unticked.remove(serviceId); else unticked.add(serviceId);
    // actualize selected model
    if (state) {
      // check if already present in 'selitems'
      boolean skiprest = false;
      // Only one entry per service id is wanted, so an existing one is left alone, keeping its
      // quantity and price.
      for (Iterator<CartItem> it = selitems.iterator(); it.hasNext(); ) {
        CartItem sitem = it.next();
        if (sitem.getServiceId() == serviceId) { // exists, will be updated later
          skiprest = true;
          break;
        }
      }
      if (!skiprest) { // new
        // A failed price lookup below is swallowed, leaving the price the constructor set; the
        // entry is still added.
        CartItem newSitem = new CartItem(serviceId, 0, -1);
        try {
          newSitem.setPrice(ItemRecordReader.readItem(serviceId, act, db).getAsDouble(getString(R.string.dbkey_item_price)));
        } catch (Exception ex) {}
        selitems.add(newSitem); // will be updated later
      }
      // set default quantity for view
      int typex = findServiceType(serviceId);
      // Chooses the displayed quantity: type -9999 shows 1, types -9998 and -9997 show the person
      // count dr, type -9996 shows the quantity stored in the cart, and other types show nothing.
      // With dr = 4, ticking a -9998 service shows 4.
      switch (typex) {
        case -9999:
          itemQuantity = "1";
          break;
        case -9998:
        case -9997:
          itemQuantity = "" + dr;
          break;
        case -9996:
          for (Iterator<CartItem> it = selitems.iterator(); it.hasNext(); ) {
            CartItem sitem = it.next();
            if (sitem.getServiceId() == serviceId) { // exists
              int k = sitem.getQuantity();
              itemQuantity = "" + k;
              break;
            }
          }
          break;
      }
    }
    // update service row: each row wraps its check box and its ServiceRowLayout
    for (int i = 0; i < ((LinearLayout) findViewById(R.id.parentview_service_rows)).getChildCount(); i++) {
      if (((LinearLayout) ((LinearLayout) findViewById(R.id.parentview_service_rows)).getChildAt(i)).getChildAt(1) instanceof ServiceRowLayout) {
        ServiceRowLayout srl = ((ServiceRowLayout) ((LinearLayout) ((LinearLayout) findViewById(R.id.parentview_service_rows)).getChildAt(i)).getChildAt(1));
        if (srl.getServiceId() == serviceId) {
          for (int j = 0; j < srl.getChildCount(); j++) {
            // Both field kinds are handled because a row holds only one of them. Setting text on a
            // QuantityEditText fires its watcher, which stores a non-empty number as the cart
            // quantity; the empty text set on untick leaves the cart quantity unchanged.
            if (srl.getChildAt(j) instanceof PriceTextView) {
              ((PriceTextView) srl.getChildAt(j)).setText(itemQuantity);
            } else if (srl.getChildAt(j) instanceof QuantityEditText) {
              ((QuantityEditText) srl.getChildAt(j)).setText(itemQuantity);
            }
          }
        }
      }
    }
    refreshTotal();
  }

  /**
   * Hands the selection back with RESULT_OK under the extra key svi, the same key onCreate reads
   * its starting selection from, then closes the screen.
   */
  private void submitSelection() {
    ContentValues dataRecord = new ContentValues();
    dataRecord.put(act.getString(R.string.param_selected_intervals), buildSelectionString());

    Intent submitSelectionIntent = new Intent();
    submitSelectionIntent.putExtra("svi", buildSelectionString());
    setResult(RESULT_OK, submitSelectionIntent);
    finish();
  }

  /**
   * Builds the result from the ticked rows in list order, each as id:quantity:price,
   * comma-separated. With dr > 0 the quantity is recomputed from the type instead of taken from
   * the cart, except for type -9996.
   */
  private String buildSelectionString() {
    String itemString = "";
    double price = 0;
    for (int row = 0; row < ((LinearLayout) findViewById(R.id.parentview_service_rows)).getChildCount(); row++) {
      if (((LinearLayout) findViewById(R.id.parentview_service_rows)).getChildAt(row) instanceof LinearLayout) {
        LinearLayout rowLayout = (LinearLayout) ((LinearLayout) findViewById(R.id.parentview_service_rows)).getChildAt(row);
        for (int col = 0; col < rowLayout.getChildCount(); col++) {
          if (rowLayout.getChildAt(col) instanceof ServiceCheckBox) {
            if (((ServiceCheckBox) rowLayout.getChildAt(col)).isChecked()) {
              long selectedServiceId = ((ServiceCheckBox) rowLayout.getChildAt(col)).getServiceId();

              if (!itemString.isEmpty()) {
                itemString += ",";
              }
              int selectedcount = 0;

              // Quantity and price come from this service's cart entry when there is one.
              for (Iterator<CartItem> it = selitems.iterator(); it.hasNext(); ) {
                CartItem sitem = it.next();
                if (sitem.getServiceId() == selectedServiceId) { // exists
                  selectedcount = sitem.getQuantity();
                  price = sitem.getPrice();
                  break;
                }
              }

              int k = findServiceType(selectedServiceId);

              if (k != -1) { // skip services that were not found
                // Example with dr = 3: a ticked -9999 service with id 5 and price 20.0 gives
                // 5:1:20.0, a -9998 service with id 7 and price 15.0 gives 7:3:15.0, joined as
                // 5:1:20.0,7:3:15.0; a -9996 service with cart quantity 2 keeps 2. With dr of 0
                // the cart quantity is used as is.
                if (dr > 0 && k != -9996) {
                  selectedcount = k == -9999 ? 1 : dr;
                }

                itemString += "" + selectedServiceId + ":" + selectedcount + ":" + price;
              }
            }
          }
        }
      }
    }
    return itemString;
  }

  /**
   * Recreates every row from the database item list, restoring ticks, quantities and prices from
   * selitems and unticked. Runs from onStart and after a successful edit, so selitems may already
   * hold the user's changes.
   */
  private void rebuildList() {
    LinearLayout.LayoutParams param1TL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    param1TL.setMargins(0, 0, 0, 0);
    param1TL.gravity = Gravity.CENTER_VERTICAL;
    LinearLayout.LayoutParams param2TL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    param2TL.setMargins(act.getResources().getDimensionPixelSize(R.dimen.dynamic_dimen_listitem_margin_horizontal),
                        act.getResources().getDimensionPixelSize(R.dimen.dynamic_dimen_listitem_margin_vertical) * 2,
                        act.getResources().getDimensionPixelSize(R.dimen.dynamic_dimen_listitem_margin_horizontal),
                        act.getResources().getDimensionPixelSize(R.dimen.dynamic_dimen_listitem_margin_vertical) * 2);
    param2TL.gravity = Gravity.CENTER_VERTICAL;
    // service checkboxes size
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER_VERTICAL;
    // Side margins of the check box are 1.3 times the default check box size resource; a size of
    // 20 px gives 26 px on each side.
    float defscale = getResources().getDimensionPixelSize(R.dimen.default_checkbox_size);
    lp.setMargins((int) (defscale * 1.3F), 0, (int) (defscale * 1.3F), 0);
    // set container size
    LinearLayout.LayoutParams param2TL_0 = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.WRAP_CONTENT);
    param2TL_0.setMargins(0, 0, 0, 0);
    param2TL_0.gravity = Gravity.CENTER_VERTICAL;

    ((LinearLayout) findViewById(R.id.parentview_scrollview_items)).removeAllViews();
    ((LinearLayout) findViewById(R.id.parentview_service_rows)).removeAllViews();

    // Each item becomes one row; its type and state are read as integers from the item's record.
    int checkboxSkin = AppInfo.getThemeResource(act, R.attr.skinCheckBoxImage);
    ArrayList<PersonRecord> items = ItemRecordReader.getItems(act, db);
    for (PersonRecord el : items) {
      int typeId = el.getValues().getAsInteger(act.getString(R.string.dbkey_item_type));

      int oRowState = el.getValues().getAsInteger(act.getString(R.string.dbkey_item_state));

      final ServiceCheckBox cb = new ServiceCheckBox(act, el.getId());
      cb.setButtonDrawable(checkboxSkin);
      cb.setPadding(0, 0, 0, 0);

      // select check boxes for services that are selected
      for (Iterator<CartItem> it = selitems.iterator(); it.hasNext(); ) {
        CartItem sitem = it.next();
        // Ticked when the item has a cart entry and was not unticked earlier. This runs before the
        // listener is attached, so restoring the tick does not call setServiceChecked.
        if (sitem.getServiceId() == el.getId() && !unticked.contains(el.getId())) { // exists
          cb.setChecked(true);
          break;
        }
      }

      // disable not selectable services
      if (el.getValues().getAsInteger(act.getString(R.string.dbkey_item_selectable_by_client)) == 0) {
        // Items whose selectable-by-client flag is 0 are shown but locked unticked, so they never
        // reach the result or the total even if the cart holds them.
        cb.setChecked(false);
        cb.setEnabled(false);
      }

      // Attached only after the initial state is set; from here each tick change by the user
      // updates the cart and total through setServiceChecked.
      cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            long id = cb.getServiceId();
            ServiceSelectAct_ds.this.setServiceChecked(id, isChecked);
          }
        });

      // A second check box in the same skin, one pixel wide, placed at the end of the row with the
      // one-pixel layout params.
      CheckBox invCB = new CheckBox(act);
      invCB.setButtonDrawable(checkboxSkin);
      invCB.setMaxWidth(1);
      invCB.setPadding(0, 0, 0, 0);

      // find current value
      int qdefvalue = 0;
      // The starting quantity follows the same type rules as setServiceChecked, but only when dr >
      // 0; with dr of 0 every row starts at 0.
      if (dr > 0) {
        if (typeId == -9999) {
          qdefvalue = 1;
        } else if (typeId == -9997 || typeId == -9998) {
          qdefvalue = dr;
        } else if (typeId == -9996) {
          for (Iterator<CartItem> it = selitems.iterator(); it.hasNext(); ) {
            CartItem sitem = it.next();
            if (sitem.getServiceId() == el.getId()) { // exists
              qdefvalue = sitem.getQuantity();
              break;
            }
          }
        }
      }
      final PriceTextView priceTextView = new PriceTextView(act, el.getId());
      AppInfo.applyTextAppearance(act, priceTextView, R.style.dynamic_style_listitem_normal);
      priceTextView.setTextColor(AppInfo.getThemeColor(act, R.attr.skinListItemTextConstantColor));
      priceTextView.setBackgroundResource(R.drawable.bg_list_detail_price);
      priceTextView.setSingleLine();
      priceTextView.setEms(3);
      priceTextView.setGravity(Gravity.CENTER);
      priceTextView.setPadding(act.getResources().getDimensionPixelSize(R.dimen.dynamic_dimen_listitem_padding_horizontal_default), act.getResources().getDimensionPixelSize(R.dimen.dynamic_dimen_listitem_padding_vertical),
                               act.getResources().getDimensionPixelSize(R.dimen.dynamic_dimen_listitem_padding_horizontal_default), act.getResources().getDimensionPixelSize(R.dimen.dynamic_dimen_listitem_padding_vertical));
      // Unticked rows show no quantity.
      if (cb.isChecked()) {
        priceTextView.setText("" + qdefvalue);
      } else {
        priceTextView.setText("");
      }

      final QuantityEditText quantityEditText = new QuantityEditText(act, el.getId());
      quantityEditText.setSingleLine();
      quantityEditText.setEms(3);
      quantityEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
      quantityEditText.setGravity(Gravity.CENTER);
      // Only ticked -9996 rows get a starting quantity in the editable field.
      if (cb.isChecked() && typeId == -9996) {
        quantityEditText.setText("" + qdefvalue);
      } else {
        quantityEditText.setText("");
      }
      quantityEditText.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence arg0, int start, int before, int count) {}
          @Override
          public void onTextChanged(CharSequence arg0, int start, int before, int count) {}
          @Override
          public void afterTextChanged(Editable arg0) {
            // Empty text is ignored, and text that fails to parse is stored as 0. The value goes
            // to the first cart entry with this row's id; nothing is stored if the service has no
            // entry yet.
            if (arg0.toString() != null && !arg0.toString().isEmpty()) {
              int newval = 0;
              try {
                newval = Integer.parseInt(arg0.toString());
              } catch (Exception ex) {}
              for (int k = 0; k < selitems.size(); k++) {
                if (selitems.get(k).getServiceId() == quantityEditText.getServiceId()) {
                  selitems.get(k).setQuantity(newval);
                  break;
                }
              }
              ServiceSelectAct_ds.this.refreshTotal();
            }
          }
        });

      EditText contText = new EditText(act);
      AppInfo.applyTextAppearance(act, contText, R.style.dynamic_style_listitem_normal);
      contText.setTextColor(AppInfo.getThemeColor(act, R.attr.skinListItemTextConstantColor));
      contText.setSingleLine();
      contText.setBackgroundResource(R.drawable.selector_generic_function_menu_item);
      contText.setText("");
      contText.setVisibility(View.INVISIBLE);

      // service name...
      // add name to name container
      TextView nameText = new TextView(act);
      AppInfo.applyTextAppearance(act, nameText, R.style.dynamic_style_listitem_normal);
      nameText.setTextColor(AppInfo.getThemeColor(act, R.attr.skinListItemTextConstantColor));
      if (el.getValues().getAsInteger(act.getString(R.string.dbkey_item_selectable_by_client)) == 0) {
        nameText.setTextColor(AppInfo.getThemeColor(act, R.attr.skinListItemTextInvalidColor));
      }
      nameText.setSingleLine();
      nameText.setText(el.getValues().getAsString(act.getString(R.string.dbkey_item_name)) + "  ");

      // find price!
      double price = -1;
      // check if already present in 'selitems'
      for (Iterator<CartItem> it = selitems.iterator(); it.hasNext(); ) {
        CartItem sitem = it.next();
        if (sitem.getServiceId() == el.getId()) { // exists
          price = sitem.getPrice();
          break;
        }
      }
      // The cart price wins; -1 means none is set, so the database price is used.
      if (price == -1) {
        price = el.getValues().getAsDouble(act.getString(R.string.dbkey_item_price));
      }

      // Whole prices are shown without decimals and others with two: 12.0 shows as 12 and 12.5 as
      // 12.50, with the decimal mark taken from the default locale.
      String priceFormat = price % 1 != 0 ? "%.2f" : "%.0f";

      final EditText editServicePriceValue = new EditText(act);
      editServicePriceValue.setBackgroundResource(AppInfo.getThemeResource(act, R.attr.skinListEditItemBg));

      AppInfo.applyTextAppearance(act, editServicePriceValue, R.style.dynamic_style_listitem_normal);
      editServicePriceValue.setTextColor(AppInfo.getThemeColor(act, R.attr.skinListItemTextColor));
      editServicePriceValue.setSingleLine();
      editServicePriceValue.setText("  " + String.format(priceFormat, price));
      try {
        // The changed colour marks a price that differs from the database price; a database value
        // that is absent throws on unboxing and is ignored.
        if (price != el.getValues().getAsDouble(act.getString(R.string.dbkey_item_price))) {
          editServicePriceValue.setTextColor(AppInfo.getThemeColor(act, R.attr.skinListItemTextChangedColor));
        } else {
          editServicePriceValue.setTextColor(AppInfo.getThemeColor(act, R.attr.skinListItemTextColor));
        }
      } catch (Exception ex) {}
      editServicePriceValue.setMinEms(3);
      editServicePriceValue.setGravity(Gravity.CENTER);
      editServicePriceValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      editServicePriceValue.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence arg0, int start, int before, int count) {}
          @Override
          public void onTextChanged(CharSequence arg0, int start, int before, int count) {
            try {
              // Commas become dots before parsing, so 12,5 is read as 12.5 and compared with the
              // stored price; text that does not parse leaves the colour as it was.
              if (Double.parseDouble(arg0.toString().replace(",", ".")) != el.getValues().getAsDouble(ServiceSelectAct_ds.this.act.getString(R.string.dbkey_item_price))) {
                editServicePriceValue.setTextColor(AppInfo.getThemeColor(ServiceSelectAct_ds.this.act, R.attr.skinListItemTextChangedColor));
              } else {
                editServicePriceValue.setTextColor(AppInfo.getThemeColor(ServiceSelectAct_ds.this.act, R.attr.skinListItemTextColor));
              }
            } catch (Exception ex) {}
          }
          @Override
          public void afterTextChanged(Editable arg0) {
            try {
              // Stores the parsed price in this row's cart entry, found through the quantity
              // field's id, which equals this row's service id, then refreshes the total;
              // unparseable text changes nothing.
              double newval = Double.parseDouble(arg0.toString().replace(",", "."));
              for (int k = 0; k < selitems.size(); k++) {
                if (selitems.get(k).getServiceId() == quantityEditText.getServiceId()) {
                  selitems.get(k).setPrice(newval);
                  break;
                }
              }
              ServiceSelectAct_ds.this.refreshTotal();
            } catch (Exception ex) {}
          }
        });
      editServicePriceValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
              // On leaving the field, dots become commas in the shown text; this fires the
              // watchers again, and they read the comma form back through the same replacement, so
              // the stored price stays the same.
              editServicePriceValue.setText(editServicePriceValue.getText().toString().replace(".", ","));
            }
          }
        });

      // add unit to unit container
      TextView unitText = new TextView(act);
      AppInfo.applyTextAppearance(act, unitText, R.style.dynamic_style_listitem_normal);
      unitText.setTextColor(AppInfo.getThemeColor(act, R.attr.skinListItemTextColor));
      unitText.setSingleLine();
      unitText.setText(unit);

      TextView addInfoVal = new TextView(act);
      AppInfo.applyTextAppearance(act, addInfoVal, R.style.dynamic_style_listitem_normal);
      addInfoVal.setTextColor(AppInfo.getThemeColor(act, R.attr.skinListItemTextActionColor));
      addInfoVal.setSingleLine();
      // Type and confirmation labels from statusText follow the unit.
      addInfoVal.setText("  " + statusText(typeId, oRowState));

      // one row
      ServiceRowLayout unusedRow = new ServiceRowLayout(act, el.getId());
      unusedRow.setOrientation(LinearLayout.HORIZONTAL);
      unusedRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      unusedRow.setPadding(0, 0, 0, 0);

      // The row holds, in order, the quantity field or box, name, price, unit, status label and
      // the one-pixel check box.
      ServiceRowLayout serviceRow = new ServiceRowLayout(act, el.getId());
      serviceRow.setOrientation(LinearLayout.HORIZONTAL);
      serviceRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      serviceRow.setPadding(act.getResources().getDimensionPixelSize(R.dimen.dynamic_dimen_listitem_margin_horizontal), 0, act.getResources().getDimensionPixelSize(R.dimen.dynamic_dimen_listitem_margin_horizontal), 0);
      serviceRow.setBackgroundResource(R.drawable.selector_list_element);
      // number contaimer
      if (typeId == -9996) {
        // Type -9996 rows take a typed quantity; others show the computed one read-only.
        serviceRow.addView(quantityEditText, param2TL);
      } else {
        serviceRow.addView(priceTextView, param2TL);
      }
      serviceRow.addView(nameText, param2TL);
      serviceRow.addView(editServicePriceValue, param2TL);
      serviceRow.addView(unitText, param2TL);
      serviceRow.addView(addInfoVal, param2TL);
      serviceRow.addView(invCB, param2TL_0);

      LinearLayout rowWrapper = new LinearLayout(act);
      rowWrapper.setOrientation(LinearLayout.HORIZONTAL);
      rowWrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      // Check box goes in at index 0 and serviceRow at index 1, the positions setServiceChecked
      // relies on.
      rowWrapper.addView(cb, lp);
      rowWrapper.addView(serviceRow, param1TL);

      // add to detail container
      ((LinearLayout) findViewById(R.id.parentview_service_rows)).addView(rowWrapper, param1TL);
      // Tapping the row opens the editor for this service; its result arrives in onActivityResult
      // with request code 20392.
      serviceRow.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent iedit = new Intent(ServiceSelectAct_ds.this.act, ServiceEditAct_ds.class);
            iedit.putExtra("id", el.getId());
            startActivityForResult(iedit, 20392);
          }
        });
    }

    // Shows the total for the rows as restored.
    refreshTotal();
  }

  /**
   * Shows the total for the ticked rows. Builds an id:quantity:price list like
   * buildSelectionString but with cart values unchanged, using 0 for both when a service has no
   * entry, passes it with dr, adc and chc to ReceiptBuilder.buildLines, and shows the label of the
   * record carrying the fixed name.
   */
  private void refreshTotal() {
    ReceiptBuilder rb = new ReceiptBuilder();
    String paramvalue = "";
    String itemString = "";
    for (int row = 0; row < ((LinearLayout) findViewById(R.id.parentview_service_rows)).getChildCount(); row++) {
      if (((LinearLayout) findViewById(R.id.parentview_service_rows)).getChildAt(row) instanceof LinearLayout) {
        LinearLayout rowLayout = (LinearLayout) ((LinearLayout) findViewById(R.id.parentview_service_rows)).getChildAt(row);
        for (int col = 0; col < rowLayout.getChildCount(); col++) {
          if (rowLayout.getChildAt(col) instanceof ServiceCheckBox) {
            if (((ServiceCheckBox) rowLayout.getChildAt(col)).isChecked()) {
              long selectedServiceId = ((ServiceCheckBox) rowLayout.getChildAt(col)).getServiceId();

              int selectedcount = 0;
              double price = 0;
              for (Iterator<CartItem> it = selitems.iterator(); it.hasNext(); ) {
                CartItem sitem = it.next();
                if (sitem.getServiceId() == selectedServiceId) { // exists
                  selectedcount = sitem.getQuantity();
                  price = sitem.getPrice();
                  break;
                }
              }
              if (!itemString.isEmpty()) {
                itemString += ",";
              }
              itemString += "" + selectedServiceId + ":" + selectedcount + ":" + price;
            }
          }
        }
      }
    }
    // get price calc
    if (!itemString.isEmpty()) {
      // With nothing ticked no lines are built, and the total field shows an empty string.
      ArrayList<ValueRecord> rec = rb.buildLines(act, db, itemString, dr, adc, chc);
      for (ValueRecord el : rec) {
        // If several records carry this name, the last one's label is shown.
        if (el.getName().equals("S00R00U00N")) {
          paramvalue = el.getLabel();
        }
      }
    }

    ((TextView) findViewById(R.id.itemlist_total_message)).setText(act.getString(R.string.label_total_price));
    ((TextView) findViewById(R.id.itemlist_total_value)).setText(paramvalue.trim());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Cancelled edits leave the list as it is; any successful edit or creation rebuilds it from
    // the database.
    if (resultCode != RESULT_OK) {
      return;
    }
    rebuildList();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Reapplies the layout adjustment from onCreate for the new configuration.
    AppInfo.adjustLayout(act, R.id.main_layout);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppInfo.applyTheme(act);

    // Must come before setContentView, since Android rejects window feature requests once content
    // has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_service_select);
    AppInfo.adjustLayout(act, R.id.main_layout);

    db = new DatabaseHelper(getApplicationContext());
    ds = new SettingsStore(getApplicationContext());

    // The person count drives the default quantities and the header text; absent extras give 0.
    dr = getIntent().getIntExtra("dr", 0);
    String vv = act.getString(R.string.text_validated_service_request).replace(":", "") + " / ";

    // Header example: dr = 2, adc = 1, chc = 0 gives the request label without its colon, then " /
    // 2 " and the plural person label, then " / 1 " and the lowercased adult label. A person count
    // of 0 adds no person label, and a zero adult or child count adds nothing.
    vv += "" + dr + " ";
    if (dr == 1) {
      vv += act.getString(R.string.label_booking_person);
    }
    if (dr > 1) {
      vv += act.getString(R.string.label_booking_persons);
    }

    adc = getIntent().getIntExtra("adc", 0);
    chc = getIntent().getIntExtra("chc", 0);

    if (adc > 0) {
      vv += " / " + adc + " " + getString(R.string.label_booking_adult).replace(":", "").toLowerCase();
    }

    if (chc > 0) {
      vv += " / " + chc + " " + getString(R.string.label_booking_child).replace(":", "").toLowerCase();
    }
    ((TextView) findViewById(R.id.validated_input_request)).setText(vv);
    ((TextView) findViewById(R.id.validated_input_request)).setSingleLine();

    // load from memory or get from preview
    if (getIntent().hasExtra("svi") && !getIntent().getStringExtra("svi").isEmpty()) {
      // An earlier selection arrives as a string in the form submitSelection returns; entries with
      // price -1 are filled from the database price, and a failed lookup leaves -1, which
      // rebuildList also treats as unset.
      selitems = AppointmentRepository.parseServiceItems(getIntent().getStringExtra("svi"));
      for (int i = 0; i < selitems.size(); i++) {
        if (selitems.get(i).getPrice() == -1) { // price not set
          try {
            selitems.get(i).setPrice(ItemRecordReader.readItem(selitems.get(i).getServiceId(), act, db).getAsDouble(getString(R.string.dbkey_item_price)));
          } catch (Exception ex) {}
        }
      }
    } else {
      // Must be set here because rebuildList, run from onStart after onCreate, iterates selitems.
      selitems = new ArrayList<>();
    }

    // The unit setting is trimmed and split at commas or spaces, keeping the first part: a setting
    // of "kr per hour" gives " kr".
    unit = " " + SettingsStore.getParamValue(act, act.getString(R.string.param_price_unit_name)).trim().split("[,\\ ]")[0];

    findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          submitSelection();
        }
      });

    // setup button
    findViewById(R.id.button_create_service).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Uses the same request code as row taps, so onActivityResult rebuilds the list after
          // either.
          Intent iedit = new Intent(act, ServiceEditAct_ds.class);
          iedit.putExtra("id", new Long(-1)); // -1 means NEW!
          startActivityForResult(iedit, 20392);
        }
      });

    dh = new ServiceSetupHelper();
    dh.setup(act);
  }

  @Override
  protected void onDestroy() {
    // close database
    if (db != null) {
      // Closes the database helper opened in onCreate before the activity is torn down.
      db.close();
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Rows are rebuilt on every start, so coming back to the screen reloads items from the
    // database while ticks, quantities and prices come back from selitems.
    rebuildList();
  }
}
