/*
 * Holds a button position, which stays -1 until set_position is called.
 */
package com.raldenor.main;

class clsRViewItem {
	int nbtnPos=-1;
	
	void set_position(int nPos){
		nbtnPos=nPos;
	}
	
	int get_position(){
		return nbtnPos;
	}
}
