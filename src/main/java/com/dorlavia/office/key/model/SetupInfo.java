/*
 * Plain holder of public int settings and an int key-id array, printed by toString.
 */
package com.dorlavia.office.key.model;

import java.util.Arrays;

//企业标识信息
public class SetupInfo {
	public int ncor_mark;
	public int ncur_key_id;
	/**
	 * Its length is not tied to nacc_key_count; toString prints null if it is unset.
	 */
	public int[] nacc_key_id;
	public int nacc_key_count; // 授权对应的key个数
	public int nfile_level;// 安密级别

	@Override
	public String toString() {
		return "setupinfo: ...ncor_mark:" + ncor_mark + "...ncur_key_id:"
				+ ncur_key_id + "...nacc_key_id:" + Arrays.toString(nacc_key_id)
				+ "...nacc_key_count:" + nacc_key_count + "...nfile_level:"
				+ nfile_level;
	}
}
