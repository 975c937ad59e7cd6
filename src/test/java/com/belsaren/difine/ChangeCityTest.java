package com.belsaren.difine;

import static org.junit.Assert.assertEquals;

import com.belsaren.ScreenTest;

import org.junit.Test;

public class ChangeCityTest extends ScreenTest {

	@Test
	public void cityOfCoordinatesFromGeocoder() {
		assertEquals("北京", new ChangeCity().getAddress(116.407, 39.904));
		assertEquals("广州", new ChangeCity().getAddress(113.26, 23.13));
		// the geocoder answers no result, so no locality, for a point it cannot place
		assertEquals("", new ChangeCity().getAddress(Double.NaN, Double.NaN));
	}
}
