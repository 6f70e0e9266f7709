/*
 * Parses a group's member online states from a "groupid,num" header and "uid:state;" text into a
 * map. checkFinish tests whether text held by a caller already contains num entries.
 */
package net.galvelix.service.entity;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public  class MemberLineState{

		private int num;
		private Long groupid;
		private Map<Long,Integer> lineStates=new HashMap<Long,Integer>();
		private String lineStates_content;
		
		/**
		 * Works on a caller-held buffer rather than an instance: header "7,3" returns true once
		 * the buffer splits into three ';'-separated entries, a trailing ';' not counted.
		 */
		public static boolean checkFinish(String msg_name,StringBuffer lineStates_content){
			if (StringUtils.isNotBlank(msg_name)) {
				String[] temps=msg_name.split(",");
				if (temps.length==2) {
					int num=Integer.valueOf(temps[1]);
					if (num==lineStates_content.toString().split(";").length) {
						return true;
					}
				}
			}
			return false;
		}
		
		public Long getGroupid() {
			return groupid;
		}

		public Map<Long, Integer> getLineStates() {
			return lineStates;
		}


		public MemberLineState(String msg_name,String msg_content){
			
			if (StringUtils.isNotBlank(msg_name)) {
				String[] temps=msg_name.split(",");
				// A header without exactly two comma-separated parts leaves groupid null and num
				// 0.
				if (temps.length==2) {
					this.groupid=Long.valueOf(temps[0]);
					this.num=Integer.valueOf(temps[1]);
				}
			}
			this.lineStates_content=msg_content;
			initLineStates();
		}
		private void initLineStates(){
			if (StringUtils.isNotBlank(lineStates_content)) {
				String[] temps=lineStates_content.split(";");
				for (String temp:temps) {
					String[] vers=temp.split(":");
					// Pieces lacking exactly one colon or with a blank side are skipped.
					if(vers.length==2&&StringUtils.isNotBlank(vers[0])&&StringUtils.isNotBlank(vers[1])){
						lineStates.put(Long.valueOf(vers[0]), Integer.valueOf(vers[1]));
					}
				}
			}
		}

    }
