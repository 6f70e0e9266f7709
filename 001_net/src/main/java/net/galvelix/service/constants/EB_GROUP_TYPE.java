/*
 * Group kinds with wire values 0, 1, 2 and 9; getIndex maps a wire value to the enum position.
 */
package net.galvelix.service.constants;

public enum EB_GROUP_TYPE {
	/*部门组	*/
	EB_GROUP_TYPE_DEPARTMENT(0),
	/*工程（项目）组	*/
	EB_GROUP_TYPE_PROJECT(1),
	/*同事组	*/
	EB_GROUP_TYPE_GROUP(2),
	/**
	 * 临时对话
	 */
	EB_GROUP_TYPE_TEMP(9),
	;
	
	
	private final int value;
	
	private EB_GROUP_TYPE(int value)
    {
        this.value=value;
    }
	
	public static int getIndex(int value)
	{
		// getIndex(9) returns 3; an unknown value also returns 0, the same as the department type.
		for (EB_GROUP_TYPE resultCode : EB_GROUP_TYPE.values()) {
			if (resultCode.getValue() == value) {
				return resultCode.ordinal();
			}
		}
		return 0;
		
	}
	
	 public int getValue()
	    {
	        return value;
	    }
}
