package com.eltetra.freestylefootball;

/**
 * Position is the top-left corner, and center is derived from it; always use the setters so center
 * stays in sync.
 */
public final class Sprite {

	//All these are in pixels
	public double width;
	public double height;
	
	public double horizontalKick;
	public double verticalKick;
	
	//The position of the bitmap
	public double positionX;
	public double positionY;
	
	//Velocity of the bitmap
	public double velocityX;
	public double velocityY;
	
	public double rotation;
	//Spin depends on the kick
	public double spin;
	
	//The x and y center of the sprite
	public double centerX;
	public double centerY;
	
	//Half extents of the hit area around the center
	public double halfWidth;
	public double halfHeight;
	
	
	public Sprite() {
		this.positionX = 0;
		this.positionY = 0;
		
		this.velocityX = 0;
		this.velocityY = 0;
		
		this.rotation = 0;
		this.spin = 0;
		
		this.centerX = 0;
		this.centerY = 0;
		
		this.halfWidth = 0;
		this.halfHeight = 0;
	}
		
		public final void setPositionX(double positionX) {
			this.positionX = positionX;
			
			//cx = x + w / 2
			this.centerX = (2 * positionX + this.width) / 2;
		}
		
		public final void setPositionY(double positionY) {
			this.positionY = positionY;
			
			// The width or height must be set before calling a setter, or the center equals the
			// position.
			this.centerY = (2 * positionY + this.height) / 2;
		}
		
	
	
}
