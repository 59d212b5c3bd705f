package com.lorvirio.alarmmobile.android.util;

import com.lorvirio.alarmmobile.android.webservice.response.ThermostatScheduleTransitionItem;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ThermostatSchedulesConversions {
	/**
	 * Rows are days and columns are that day's transitions plus one extra. The extra cell holds
	 * the setpoint type that starts the next day. Every day is assumed to have as many transitions
	 * as day 0, and an empty outer list throws.
	 */
	public static int[][] getCalendarViewArray(List<List<ThermostatScheduleTransitionItem>> transitionsList) {
		int twoDimension[] = { transitionsList.size(), transitionsList.get(0).size() + 1 };
		int colors[][] = (int[][]) Array.newInstance(int.class, twoDimension);

		int numOfDays = transitionsList.size();
		int sizeOfDay = transitionsList.get(0).size();
		
		for (int i = 0; i < numOfDays; i++) 
			for (int j = 0; j < sizeOfDay+1; j++) {
				if (j == sizeOfDay) {
					// If transitions is for 7 day week
					if (transitionsList.size() == 7) { 
						//For the last element of a day, check the next day for setpoint type to set the color
						// If it is the last day of the week set the color to sunday's setpoint type
						if ((i+1) == transitionsList.size()) { 						
							// The last day of a seven-day week wraps around to day 0.
							colors[i][j] = transitionsList.get(0).get(0).getSetpointType();
						} else {
							//Use the next day's setpoint for the last setpoint of the current day
							colors[i][j] = transitionsList.get(i+1).get(0).getSetpointType();
						}
					} else {
						//If it is a two day schedule, use the colors of the same day for the last element
						colors[i][j] = transitionsList.get(i).get(0).getSetpointType();
					}
						
				} else {
					colors[i][j] = transitionsList.get(i).get(j).getSetpointType();
				}
			}
		return colors;
	}


	/**
	 * Mutates the items in place and returns the same list. An item ending before hour 24 is moved
	 * to the previous day and gets 144 added to its end time. For example, day 3 ending at 6
	 * becomes day 2 ending at 150. Day 0 wraps to day 6.
	 */
	public static List<ThermostatScheduleTransitionItem> convertToLimits(
			List<ThermostatScheduleTransitionItem> transitionsList) {
		for (int id = 0; id < transitionsList.size(); id++) {
			ThermostatScheduleTransitionItem transition = transitionsList.get(id);
			// Check if the transition is ending on the next day 
			if (transition.getEndTime() < 24) {	
				 // All transitions that end on the next day must be changed to the end of the current day with respect to the end of the next day
				if (transition.getDayOfWeek() == 0) {
					//If Sunday, this becomes Saturday but ends on Sunday
					transition.setDayOfWeek(6);
					transition.setEndTime((int) (transition.getEndTime()+24*6.0));
				} else {
					//Other days can be handled by just subtracting 1 from the day
					transition.setDayOfWeek(transition.getDayOfWeek()-1);
					transition.setEndTime((int) (transition.getEndTime()+24*6.0));
				}
			}
		}
		return transitionsList;
	}
	
	/**
	 * Undoes convertToLimits in place. An end time of 144 or more moves the item forward one day
	 * and subtracts 144, e.g. day 2 at 150 becomes day 3 at 6.
	 */
	public static List<ThermostatScheduleTransitionItem> convertToSendableList(
			List<ThermostatScheduleTransitionItem> transitionsList) {
		int sundayCounter=0;
		for (int id = 0; id < transitionsList.size(); id++) {
			ThermostatScheduleTransitionItem transition = transitionsList.get(id);
			//If the end time falls on the next day
			if (transition.getEndTime()-24*6.0 >= 0) {
				// If Saturday
				if (transition.getDayOfWeek() == 6) {
					//Saturdays of the 7 day schedule become Sundays of the 2 day schedule
					transition.setDayOfWeek(0);
					// Items that wrap from day 6 to day 0 are moved to the front of the list.
					// sundayCounter keeps them in their original relative order.
					transitionsList.remove(transition);
					transitionsList.add(sundayCounter, transition);
					sundayCounter++;

				} else {
					//Other days can be handled by just adding 1 to the day
					transition.setDayOfWeek(transition.getDayOfWeek()+1);
				}
				//Since the next day has been added, subtract 24 hours from end time
				transition.setEndTime((int) (transition.getEndTime()-24*6.0));
			}
		}
		return transitionsList;
		
	}


	public static List<ThermostatScheduleTransitionItem> nestedListToArrayList(List<List<ThermostatScheduleTransitionItem>> doubleList) {
		List<ThermostatScheduleTransitionItem> toReturn = new ArrayList<ThermostatScheduleTransitionItem>();
		for (int i = 0; i < doubleList.size(); i++) {
				for (int j = 0; j < doubleList.get(i).size(); j++)  {
					toReturn.add(doubleList.get(i).get(j));
				}
		}
		return toReturn;
	} 

	/**
	 * Input list 0 holds weekday transitions and list 1 holds weekend transitions. The output has
	 * seven new lists: day 0 and day 6 are copied from list 1, and days 1 to 5 from list 0.
	 */
	public static List<List<ThermostatScheduleTransitionItem>> convertTwoDayToSevenDaySchedule(
			List<List<ThermostatScheduleTransitionItem>> transitionsListsList) {
		List<List<ThermostatScheduleTransitionItem>> encompassingList = new ArrayList<List<ThermostatScheduleTransitionItem>>();
		ArrayList<ThermostatScheduleTransitionItem> innerList = new ArrayList<ThermostatScheduleTransitionItem>();
		for (int id1 = 0; id1 < transitionsListsList.get(1).size(); id1++) {
			ThermostatScheduleTransitionItem newTransition = new ThermostatScheduleTransitionItem();
			newTransition.setDayOfWeek(0);
			newTransition.setEndTime(transitionsListsList.get(1).get(id1).getEndTime());
			newTransition.setSetpointConverted(transitionsListsList.get(1).get(id1).getSetpointConverted());
			newTransition.setSetpointType(transitionsListsList.get(1).get(id1).getSetpointType());
			newTransition.setRemoteTemperatureSensorIds(transitionsListsList.get(1).get(id1).getRemoteTemperatureSensorIds());
			newTransition.setComboLogic(transitionsListsList.get(1).get(id1).getComboLogic());
			innerList.add(newTransition);
		}
		encompassingList.add(innerList);

		for (int id1 = 1; id1 <= 5; id1++) {
			innerList = new ArrayList<ThermostatScheduleTransitionItem>();
			for (int id2 = 0; id2 < transitionsListsList.get(0).size(); id2++) {
				ThermostatScheduleTransitionItem newTransition = new ThermostatScheduleTransitionItem();
				newTransition.setDayOfWeek(id1);
				newTransition.setEndTime(transitionsListsList.get(0).get(id2).getEndTime());
				// For Monday's first transition, take the setpoint from list 1
				// to maintain continuity with Sunday's transitions
				if ((id1 == 1) && (id2 == 0)){
					// Monday's first slot takes its setpoint from the weekend list, so the switch
					// from Sunday into Monday carries no change.
					newTransition.setSetpointType(transitionsListsList.get(1).get(id2).getSetpointType());
					newTransition.setSetpointConverted(transitionsListsList.get(1).get(id2).getSetpointConverted());
				} else {		
					newTransition.setSetpointType(transitionsListsList.get(0).get(id2).getSetpointType());
					newTransition.setSetpointConverted(transitionsListsList.get(0).get(id2).getSetpointConverted());
				}
				newTransition.setRemoteTemperatureSensorIds(transitionsListsList.get(0).get(id2).getRemoteTemperatureSensorIds());
				newTransition.setComboLogic(transitionsListsList.get(0).get(id2).getComboLogic());
				innerList.add(newTransition);
			}

			encompassingList.add(innerList);
		}
		innerList = new ArrayList<ThermostatScheduleTransitionItem>();
		
		for (int id1 = 0; id1 < transitionsListsList.get(1).size(); id1++) {
			ThermostatScheduleTransitionItem newTransition = new ThermostatScheduleTransitionItem();
			newTransition.setDayOfWeek(6);
			newTransition.setEndTime(transitionsListsList.get(1).get(id1).getEndTime());
			// For Saturday's first transition, take the setpoint from list 0
			// to maintain continuity with Friday's transitions
			if (id1 == 0) {
				// Saturday's first slot likewise takes the weekday setpoint so that it continues
				// from Friday. This needs list 0 to be non-empty.
				newTransition.setSetpointType(transitionsListsList.get(0).get(id1).getSetpointType());
				newTransition.setSetpointConverted(transitionsListsList.get(0).get(id1).getSetpointConverted());
			} else {		
				newTransition.setSetpointType(transitionsListsList.get(1).get(id1).getSetpointType());
				newTransition.setSetpointConverted(transitionsListsList.get(1).get(id1).getSetpointConverted());
			}
			newTransition.setRemoteTemperatureSensorIds(transitionsListsList.get(1).get(id1).getRemoteTemperatureSensorIds());
			newTransition.setComboLogic(transitionsListsList.get(1).get(id1).getComboLogic());
			innerList.add(newTransition);
		}
		encompassingList.add(innerList);
		return encompassingList;
		
	}


	
	public static List<List<ThermostatScheduleTransitionItem>> arrayListToNestedList(List<ThermostatScheduleTransitionItem> transitionsList) {
		List<List<ThermostatScheduleTransitionItem>> transitionsListTrueForm = new ArrayList<List<ThermostatScheduleTransitionItem>>(); 
		
		int dayNum = 7;
		// A flat list of 4 or 8 items is treated as a two-day schedule. Any other size gives seven
		// days.
		if ((transitionsList.size() == 4) || (transitionsList.size() == 8) ) {
			dayNum = 2;
		}

		for (int i = 0; i < dayNum; i++) {
			List<ThermostatScheduleTransitionItem> day = new ArrayList<ThermostatScheduleTransitionItem>();
			transitionsListTrueForm.add(day);
		}
		
		for (int i = 0; i < transitionsList.size(); i++) {
			ThermostatScheduleTransitionItem transition = transitionsList.get(i);
			// getDayOfWeek is used as an index and must be below dayNum, or get throws.
			transitionsListTrueForm.get(transition.getDayOfWeek()).add(transition);
		}

		return transitionsListTrueForm;
	}
	
	/**
	 * Returns the first transition whose type matches. Otherwise it falls back to fixed defaults:
	 * unit 1 gets the Fahrenheit values and any other unit gets the Celsius values.
	 */
	public static int getSetpoint(List<ThermostatScheduleTransitionItem> transitions, int setPointType, int temperatureUnit) {
		for (ThermostatScheduleTransitionItem transition : transitions)
			if (transition.getSetpointType() == setPointType) { 
				return transition.getSetpointConverted();
			}
		//SetPoint type not found, go to mapping
		if (temperatureUnit == 1) {
			//If it is Fahrenheit
			if (setPointType == 1) {
				// map heat
				return 64;
			} else {
				if (setPointType == 2) {
					// map cool
					return 72;
				} else {
					// map default
					return 68;
				}
			}
		} else {
			//If it is Celsius
			if (setPointType == 1) {
				// map heat
				return 17;
			} else {
				if (setPointType == 2) {
					// map cool
					return 22;
				} else {
					// map default
					return 20;
				}
			}
			
		}
	}
}
