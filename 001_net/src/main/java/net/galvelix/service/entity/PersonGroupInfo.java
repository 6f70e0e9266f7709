/*
 * Extends GroupInfo with an offset field and orders groups by department name.
 */
package net.galvelix.service.entity;

import java.io.Serializable;

public class PersonGroupInfo extends GroupInfo implements Serializable,Comparable{
	private static final long serialVersionUID = -8351482407516265296L;
	private int my_dep_offset;

	public int getMy_dep_offset() {
		return my_dep_offset;
	}
	public void setMy_dep_offset(int my_dep_offset) {
		this.my_dep_offset = my_dep_offset;
	}
	
	@Override
	public int compareTo(Object obj) {
		// Orders by getDep_name in ascending String order; any argument that is not a
		// PersonGroupInfo compares as equal.
		if(obj instanceof PersonGroupInfo){
			PersonGroupInfo another=(PersonGroupInfo)obj;
			return this.getDep_name().compareTo(another.getDep_name());
		}else{
			return 0;
		}
	}
}
