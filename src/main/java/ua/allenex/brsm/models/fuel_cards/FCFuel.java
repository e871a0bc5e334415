package ua.allenex.brsm.models.fuel_cards;

/**
 * The fuel object of a card account (FCAccountStruc.fuel). The app reads none of its values, so
 * Gson skips its keys.
 */
public class FCFuel {
}
