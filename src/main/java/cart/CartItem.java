/*
 * A mutable holder for one reservation extra: the service id is fixed at construction, while the
 * quantity and price can be changed afterwards through their setters.
 */
package cart;

/** One extra service of a reservation: its row id, quantity and price (-1 = the stored price). */
public class CartItem {
    private final long serviceId;
    private int quantity;
    private double price;

    public CartItem(long serviceId, int quantity, double price) {
        this.serviceId = serviceId;
        this.quantity = quantity;
        this.price = price;
    }

    public long getServiceId() {
        return serviceId;
    }

    /**
     * Returns the same field as getServiceId; both names give the service id.
     */
    public long getRowId() {
        return serviceId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Returns the same quantity field as getQuantity, with no separate alternate value.
     */
    public int getAlternateQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Reads the same price field as getPrice, so a -1 comes back unchanged from either getter.
     */
    public double getCustomPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
