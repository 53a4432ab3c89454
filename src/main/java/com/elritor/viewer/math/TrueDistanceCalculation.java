/*
 * Computes a yardage adjustment for a shot between two locations from humidity, wind, elevation,
 * slope and temperature. Callers set the weather fields through the setters and then call
 * getTotalFactor. getTotalFactor measures the distance, derives the compass bearing with
 * holeDirCalculation, compares it with the wind direction in windEffect, runs each formula, rounds
 * each term and adds them up. The fields tempCenter, tempCenter1 and holeNumber1 keep their values
 * between calls, so results depend on the order of calls and on hole changes. Until
 * setWeatherAvailable(true) has been called, the total is always 0.
 */
package com.elritor.viewer.math;

import android.location.Location;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TrueDistanceCalculation {

    /**
     * Compass name that compassDirectionToDegrees looks up; while it is empty, windEffect returns
     * 0.
     */
    String windDir = "";
    double humidity = 0.0;
    double temperature = 0.0;
    double windSpeed = 0.0;
    int holeNumber = 0;
    /**
     * Rounded yard distance recorded for the current hole; later distances are compared with it to
     * scale the temperature term.
     */
    double tempCenter;
    /**
     * tempCenter1 is a flag, where 0 means tempCenter is recaptured on the next getTotalFactor
     * call; holeNumber1 is the hole that tempCenter belongs to.
     */
    int tempCenter1 = 0, holeNumber1 = 0;
    boolean isWeatherAvailable = false;

    public void setWeatherAvailable(boolean weatherAvailable) {
        isWeatherAvailable = weatherAvailable;
    }

    public void setHumidity(double h) {

        humidity = h;
    }

    public void setHoleNumber(int ind) {
        System.out.println("numberIndex" + ind);
        holeNumber = ind;
    }

    public void setTemperature(double t) {

        temperature = t;
    }

    public void setWindDir(String WD) {

        windDir = WD;
    }

    public void setWindSpeed(double s) {
        windSpeed = s;
    }


    /**
     * Treats distance as the hypotenuse and the height difference as the rise. For heights 0 and
     * 30 at distance 50, the run is 40 and the slope 0.75, giving {37.5, 75.0}.
     */
    public double[] slopeCalculation(double currentHeight, double targetHeight, double distance) {

        double slope = ((targetHeight - currentHeight)) / (calculateRun(distance, targetHeight - currentHeight));
        double slopePercentage = calculateSlopePercentage(targetHeight - currentHeight, calculateRun(distance, targetHeight - currentHeight));
        double[] slopeResult = new double[2];
        slopeResult[0] = ((distance) * (slope));
        slopeResult[1] = slopePercentage;
        return slopeResult;
    }

    private double calculateRun(double c, double a) {
        return Math.sqrt(Math.pow(c, 2) - Math.pow(a, 2));
    }

    /**
     * The windSpeed parameter holds a compass name, because getTotalFactor passes windDir here.
     * For wind "East" (90) and hole "North" (0), the difference is 90, which falls in the 71–110
     * band, so the result is 0.
     */
    public double windEffect(String windSpeed, String calculateHoleDirection) {
        if (windSpeed.isEmpty()) return 0;
        double windDirection = compassDirectionToDegrees(windSpeed);
        double holeDirection = compassDirectionToDegrees(calculateHoleDirection);
        double angle_difference = calculateAngleDifference(windDirection, holeDirection);
        double value = 0;

        // Branches are tested in order and the first match wins. A difference of 135 therefore
        // gets -0.25 rather than -0.75, and 157.5 gets -0.75. An unrecognised name maps to -1 and
        // still produces a difference; for example, -1 against 90 gives 269, which yields 0.
        if (angle_difference >= 0 && angle_difference <= 25 || angle_difference >= 335 && angle_difference <= 360) {

            value = 1;
        } else if (angle_difference >= 26 && angle_difference <= 45 || angle_difference >= 315 && angle_difference <= 335) {

            value = 0.5;
        } else if (angle_difference >= 46 && angle_difference <= 70 || angle_difference >= 290 && angle_difference <= 314) {

            value = 0.25;
        } else if (angle_difference >= 71 && angle_difference <= 110 || angle_difference >= 250 && angle_difference <= 289) {

            value = 0;
        } else if (angle_difference >= 111 && angle_difference <= 135 || angle_difference >= 225 && angle_difference <= 249) {

            value = -0.25;
        } else if (angle_difference >= 135 && angle_difference <= 160 || angle_difference >= 200 && angle_difference <= 224) {

            value = -0.75;
        } else if (angle_difference > 160 && angle_difference < 200) {

            value = -1;
        }
        return value;
    }

    /**
     * The map is rebuilt on every call. Hyphens become spaces, so "North-Northeast" from
     * bearingToDirection matches "north northeast".
     */
    private double compassDirectionToDegrees(String direction) {
        Map<String, Double> directionMap = new HashMap<>();
        directionMap.put("north", 0.0);
        directionMap.put("north northeast", 22.5);
        directionMap.put("northeast", 45.0);
        directionMap.put("east northeast", 67.5);
        directionMap.put("east", 90.0);
        directionMap.put("east southeast", 112.5);
        directionMap.put("southeast", 135.0);
        directionMap.put("south southeast", 157.5);
        directionMap.put("south", 180.0);
        directionMap.put("south southwest", 202.5);
        directionMap.put("southwest", 225.0);
        directionMap.put("west southwest", 247.5);
        directionMap.put("west", 270.0);
        directionMap.put("west northwest", 292.5);
        directionMap.put("northwest", 315.0);
        directionMap.put("north northwest", 337.5);

        // Normalize input to lowercase
        String normalizedDirection = direction.toLowerCase().replace('-', ' ');

        // Get direction value from map
        Double result = directionMap.get(normalizedDirection);
        // Return result or -1 if not found
        return result != null ? result : -1;
    }


    // to calculate the angle
    private double calculateAngleDifference(double directionAngle, double holeAngle) {
        // Difference between the two angles, normalized to 0-360
        double differenceInAngle = (directionAngle - holeAngle + 360) % 360;
        // Adding 360 before the modulo keeps the result in [0, 360) for inputs in that range; for
        // example, 0 − 337.5 + 360 = 22.5.
        return differenceInAngle;
    }

    // to calculate tge slope percentage
    private double calculateSlopePercentage(double currentHeight, double run) {
        // The currentHeight parameter receives the height difference, not a height. A run of 0
        // occurs when the rise equals the distance, and 0 is returned instead of dividing by it.
        if (run != 0) {

            return (currentHeight / run) * 100;
        } else {
            return 0.0;
        }
    }
    /**
     * // the formula to calculate the hole direction
     */
    public String holeDirCalculation(Location currentLocation, Location targetPinLocation) {
        if (currentLocation == null || targetPinLocation == null) {
            // "Unknown" matches no key in compassDirectionToDegrees, so it maps to -1 there.
            return "Unknown";
        }

        double lat1 = Math.toRadians(currentLocation.getLatitude());
        double lon1 = Math.toRadians(currentLocation.getLongitude());
        double lat2 = Math.toRadians(targetPinLocation.getLatitude());
        double lon2 = Math.toRadians(targetPinLocation.getLongitude());

        // Calculate the difference in longitude
        double deltaLon = lon2 - lon1;

        // Initial great-circle bearing from the first point to the second, measured clockwise from
        // north; atan2 gives a value between -180 and 180 degrees.
        double y = Math.sin(deltaLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLon);

        // Calculate the bearing (angle in degrees)
        double bearing = Math.atan2(y, x);
        bearing = Math.toDegrees(bearing);
        // Convert to compass direction (0-360)
        bearing = (bearing + 360) % 360;

        return bearingToDirection(bearing);
    }

    private String bearingToDirection(double bearing) {
        // Sixteen sectors of 22.5 degrees, each centred on a compass point; North spans the wrap
        // past 0.
        if (bearing >= 348.75 || bearing < 11.25) {
            return "North";
        } else if (bearing >= 11.25 && bearing < 33.75) {
            return "North-Northeast";
        } else if (bearing >= 33.75 && bearing < 56.25) {
            return "Northeast";
        } else if (bearing >= 56.25 && bearing < 78.75) {
            return "East-Northeast";
        } else if (bearing >= 78.75 && bearing < 101.25) {
            return "East";
        } else if (bearing >= 101.25 && bearing < 123.75) {
            return "East-Southeast";
        } else if (bearing >= 123.75 && bearing < 146.25) {
            return "Southeast";
        } else if (bearing >= 146.25 && bearing < 168.75) {
            return "South-Southeast";
        } else if (bearing >= 168.75 && bearing < 191.25) {
            return "South";
        } else if (bearing >= 191.25 && bearing < 213.75) {
            return "South-Southwest";
        } else if (bearing >= 213.75 && bearing < 236.25) {
            return "Southwest";
        } else if (bearing >= 236.25 && bearing < 258.75) {
            return "West-Southwest";
        } else if (bearing >= 258.75 && bearing < 281.25) {
            return "West";
        } else if (bearing >= 281.25 && bearing < 303.75) {
            return "West-Northwest";
        } else if (bearing >= 303.75 && bearing < 326.25) {
            return "Northwest";
        } else if (bearing >= 326.25) {
            return "North-Northwest";
        } else {
            // Reached only when bearing is NaN, since every comparison with NaN is false.
            return "Unknown";
        }
    }


    /**
     * total factor in yards
     *
     * @param cuLocation    current location
     * @param targetLatlong target location
     * @param altitude      current height
     * @param arrayPins     target height
     * @return the summed adjustment, or 0 when weather is unavailable or a location is missing
     */
    public double getTotalFactor(Location cuLocation, Location targetLatlong, double altitude, double arrayPins) {
        if (!isWeatherAvailable) return 0;
        if (cuLocation != null && targetLatlong != null) {
            try {
                // distanceTo returns metres and 1.09361 converts them to yards, so every term is
                // expressed in yards.
                double distance = cuLocation.distanceTo(targetLatlong) * 1.09361;
                // Each term is rounded to whole yards before summing.
                double valueHumidity = Math.round(humidityFormula(distance, humidity));
                String direction = holeDirCalculation(cuLocation, targetLatlong);
                double windEffect = windEffect(windDir, direction);
                double valueWind = Math.round(windFormula(windEffect, distance, windSpeed));
                double valueElevation = Math.round(elevationCalculation(altitude, distance));
                double valueTemperature = Math.round(temperatureFormula(temperature));

                if (tempCenter1 == 0) {
                    tempCenter1 = 1;
                    tempCenter = Math.round(distance);
                    holeNumber1 = holeNumber;
                }

                if (holeNumber != holeNumber1) {
                    holeNumber1 = holeNumber;
                    tempCenter = Math.round(distance);

                    tempCenter1 = 0;
                }

                // For a centre of 150, a distance of 200 and a temperature term of 2, the term
                // becomes about 2.67 and is not rounded again.
                if (Math.round(distance) > tempCenter + 5) {
                    valueTemperature = valueTemperature * (distance / tempCenter);
                }
                // Both heights are converted with the same yard factor. Only index 0 of the slope
                // result, distance times slope, is used.
                double valueSlope = Math.round(slopeCalculation(altitude * 1.09361, arrayPins * 1.09361, distance)[0]);
                System.out.println("humidityFactor" + valueHumidity + "windFactor" + valueWind + "elevationFactor" + valueElevation + "slopeFactor" + valueSlope + "valueTemperature" + valueTemperature);
                double factorMeters = valueHumidity + valueWind + valueElevation + valueSlope + valueTemperature;
                System.out.println("factor->->" + factorMeters);
                return factorMeters;
            } catch (Exception e) {
                // After logging, control falls through to return 0.
                Log.e("error", String.valueOf(e.getMessage()));
            }
        }
        return 0;
    }


    /**
     * Converts altitude in metres to feet per thousand, multiplies by 0.02, and subtracts that
     * share of distance. For 1000 m and 200 yards: 3.28084 × 0.02 = 0.0656, giving about -13.1.
     */
    public double elevationCalculation(double altitude, double distance) {
        double conversionRate = 0.02;
        double feet = altitude * 3.28084;
        double feetPerMeter = feet / 1000;
        double elevationFactorMeters = feetPerMeter * conversionRate;
        return -distance * elevationFactorMeters;
    }

    /**
     * For 200 yards at humidity 75, the result is -200 × 0.01 = -2.
     */
    public double humidityFormula(double distance, double humidity) {
        return -distance * (humidity / 7500);
    }

    public double temperatureFormula(double temperature) {
        // The cast truncates toward zero, so 74.9 falls in the 70 band (factor 0), 44 gives 6 and
        // 96 gives -5.
        int temperatureInt = (int) temperature;
        double factor;

        if (temperatureInt >= 95) factor = -5;
        else if (temperatureInt >= 90) factor = -4;
        else if (temperatureInt >= 85) factor = -3;
        else if (temperatureInt >= 80) factor = -2;
        else if (temperatureInt >= 75) factor = -1;
        else if (temperatureInt >= 70) factor = 0;
        else if (temperatureInt >= 65) factor = 1;
        else if (temperatureInt >= 60) factor = 2;
        else if (temperatureInt >= 55) factor = 3;
        else if (temperatureInt >= 50) factor = 4;
        else if (temperatureInt >= 45) factor = 5;
        else factor = 6;

        return factor;
    }

    public double windFormula(double windEffect, double distanceSelected, double windSpeed) {
        // For 200 yards, speed 10 and effect 1, the result is 10; a negative windEffect makes it
        // negative.
        return distanceSelected * (windSpeed / 200) * windEffect;
    }

}
