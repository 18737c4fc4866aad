package evridor.sdk;

/**
 * Mutable speed and heading pair. No units or ranges are checked here; values are kept exactly as
 * passed.
 */
public class SpeedHeading {
	
	private double speed;
	private double heading;
	/**
	 * Instantiates a new speed heading object.
	 * 
	 * @param speed the speed
	 * @param heading the heading
	 */
	public SpeedHeading(double speed, double heading){
		this.speed = speed;
		this.heading = heading;
	}
	/**
	 * Gets the heading.
	 * 
	 * @return the heading
	 */
	public double getHeading() {
		return heading;
	}
	/**
	 * Sets the heading.
	 * 
	 * @param heading the heading
	 */
	public void setHeading(double heading) {
		this.heading = heading;
	}
	/**
	 * Gets the speed.
	 * 
	 * @return the speed
	 */
	public double getSpeed() {
		return speed;
	}
	/**
	 * Sets the speed.
	 * 
	 * @param speed the speed
	 */
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	

}
