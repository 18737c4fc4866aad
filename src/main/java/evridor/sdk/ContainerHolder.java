/*
 * Holds an ImageSource that getCouponImage returns unchanged; it stays null until the constructor
 * or setHolder sets it.
 */
package evridor.sdk;

public class ContainerHolder extends BinaryResponse implements PlaceImageHolder {
	ImageSource holder;
	
	public ContainerHolder() {
		
	}
	
	public ContainerHolder(ImageSource holder) {
		this.holder = holder;
	}
	
	public void setHolder(ImageSource holder) {
		this.holder = holder;
	}
	
	@Override
	public ImageSource getCouponImage() {
		return this.holder;
	}
	
}
