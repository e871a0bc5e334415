/*
 * A plain holder for route figures that are filled and read through setters and getters. It has no
 * Gson annotations, so unlike the other models its fields are not tied to JSON keys. Distance and
 * duration are each kept twice, as a String and as an int, and nothing here keeps the two forms in
 * step.
 */
package ua.allenex.brsm.models;

public class RouteInfo {
    private String routeDescription;
    private String routeDistance;
    private String routeDuration;
    /**
     * These int fields start at 0 until they are set, unlike the String fields, which start null.
     */
    private int routeDistanceInt;
    private int routeDurationInt;

    private String fuelsCost;
    private String fuelExpense;

    /**
     * The field name is capitalized; getId and setId read and write it.
     */
    private String Id;

    public String getFuelExpense() {
        return fuelExpense;
    }

    public String getFuelsCost() {
        return fuelsCost;
    }

    public String getId() {
        return Id;
    }

    public String getRouteDescription() {
        return routeDescription;
    }

    public String getRouteDistance() {
        return routeDistance;
    }

    public int getRouteDistanceInt() {
        return routeDistanceInt;
    }

    public String getRouteDuration() {
        return routeDuration;
    }

    public int getRouteDurationInt() {
        return routeDurationInt;
    }

    public void setFuelExpense(String fuelExpense) {
        this.fuelExpense = fuelExpense;
    }

    public void setFuelsCost(String fuelsCost) {
        this.fuelsCost = fuelsCost;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setRouteDescription(String routeDescription) {
        this.routeDescription = routeDescription;
    }

    public void setRouteDistance(String routeDistance) {
        this.routeDistance = routeDistance;
    }

    public void setRouteDistanceInt(int routeDistanceInt) {
        this.routeDistanceInt = routeDistanceInt;
    }

    public void setRouteDuration(String routeDuration) {
        this.routeDuration = routeDuration;
    }

    public void setRouteDurationInt(int routeDurationInt) {
        this.routeDurationInt = routeDurationInt;
    }
}
