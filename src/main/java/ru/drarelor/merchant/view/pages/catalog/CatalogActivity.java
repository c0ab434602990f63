/*
 * A single ListView switches between two cursor adapters. One lists all categories from
 * CategoriesTable; the other lists the goods of one category from CatalogTable, filtered by
 * category_id. The category field tells which list is shown, and both the click handler and
 * onBackPressed branch on it. Clicking a good writes its cost as "amount" and its description as
 * desc into this activity's intent, then calls goToMakePayment.
 */
package ru.drarelor.merchant.view.pages.catalog;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.providers.tables.CatalogTable;
import ru.drarelor.merchant.providers.tables.CategoriesTable;
import ru.drarelor.merchant.view.AActivity;

/**
 * The goods catalog: first the categories, then the goods of the chosen one; choosing a good
 * opens the payment with its price as the amount and its name as the description.
 */
public class CatalogActivity extends AActivity {

    private ListView list;
    /**
     * The category whose goods are shown, or null while the categories are shown.
     */
    private Integer category;

    @Override
    protected void create() {
        list = (ListView) findViewById(R.id.catalogList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is its cursor moved to the clicked row, so the columns are read
                // by name straight from it.
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                if (category == null) {
                    // The clicked row's category_id becomes the filter for the goods query.
                    showGoods(c.getInt(c.getColumnIndex(CategoriesTable.Columns.category_id)));
                } else {
                    // The goods' desc column is both the first line shown in the list and the
                    // description handed on to the payment.
                    getIntent().putExtra("amount", c.getDouble(c.getColumnIndex(CatalogTable.Columns.cost)));
                    getIntent().putExtra(Extras.desc, c.getString(c.getColumnIndex(CatalogTable.Columns.desc)));
                    ViewLocator.goToMakePayment(getActivity());
                }
            }
        });
        showCategories();
    }

    private void showCategories() {
        // Resetting to null first is what sends the next click back down the category branch.
        category = null;
        // No selection is given, so every category is listed, in the table's default order.
        Cursor c = getContentResolver().query(CategoriesTable.getContentUri(this), null, null, null, CategoriesTable.default_sort_order);
        // The flags are 0, so no content observer is registered and the list does not refresh if
        // the table changes while it is shown.
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, c,
                new String[]{CategoriesTable.Columns.name}, new int[]{android.R.id.text1}, 0));
    }

    private void showGoods(int categoryId) {
        category = categoryId;
        // Example: categoryId 5 queries with "category_id=?" and the argument {"5"}.
        Cursor c = getContentResolver().query(CatalogTable.getContentUri(this), null, CatalogTable.Columns.category_id + "=?",
                new String[]{String.valueOf(categoryId)}, CatalogTable.default_sort_order);
        // Two-line rows: the description on top and the raw cost column below it.
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
                new String[]{CatalogTable.Columns.desc, CatalogTable.Columns.cost}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    /**
     * Back from the goods returns to the categories.
     */
    @Override
    public void onBackPressed() {
        if (category != null) {
            showCategories();
        } else {
            // With the categories showing, back behaves as normal and leaves the screen.
            super.onBackPressed();
        }
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.catalog);
    }

    @Override
    protected int getLayout() {
        return R.layout.catalog_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
