/*
 * Binds each product in the static SelectionState.selection list to a row and keeps the row's
 * selected look in step with the view model's selectedProduct. Both SelectionState fields must be
 * set before the list is shown, because position, count and selection are all read from them on
 * every bind.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import ru.galrinia.smsactivate.R;

/**
 * The products of SelectionState.selection in a row, each with its title and price. A tap selects
 * the product in SelectionState.viewModel and marks its item.
 */
public final class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.ProductHolder> {

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_money_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        SkuDetails product = SelectionState.selection.get(position);
        holder.title.setText(product.getTitle());
        holder.price.setText(product.getPrice());
        // The comparison is by reference, so a row shows as selected only if its product is the
        // very object stored in selectedProduct. An equal SkuDetails from a later query would not
        // match.
        holder.itemView.setSelected(product == SelectionState.viewModel.selectedProduct.getValue());
        holder.itemView.setOnClickListener(view -> {
            // setValue is allowed here because click listeners run on the main thread.
            SelectionState.viewModel.selectedProduct.setValue(product);
            // Rebinding every row marks the tapped row and also clears the mark on the row that
            // was selected before.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return SelectionState.selection.size();
    }

    static final class ProductHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView price;

        ProductHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_product_title);
            price = itemView.findViewById(R.id.item_product_price);
        }
    }
}
