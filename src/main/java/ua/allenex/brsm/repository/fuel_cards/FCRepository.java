/*
 * Declares the fuel-card requests. Every method returns a Single except fcTransactions, which
 * returns an Observable over a date range given as two strings.
 */
package ua.allenex.brsm.repository.fuel_cards;

import io.reactivex.Observable;
import io.reactivex.Single;

import ua.allenex.brsm.models.fuel_cards.FCAddCard;
import ua.allenex.brsm.models.fuel_cards.FCBalance;
import ua.allenex.brsm.models.fuel_cards.FCBarcode;
import ua.allenex.brsm.models.fuel_cards.FCCardData;
import ua.allenex.brsm.models.fuel_cards.FCDeleteCard;
import ua.allenex.brsm.models.fuel_cards.FCTransactions;

public interface FCRepository {

    Single<FCCardData> fcCardData();

    Single<FCBarcode> fcBarcode();

    Single<FCBalance> fcBalance();

    Observable<FCTransactions> fcTransactions(String fromDate, String toDate);

    /**
     * FCDataRepository passes this string unchanged to the service's fcAddCard.
     */
    Single<FCAddCard> fcAddCard(String cardNumber);

    Single<FCDeleteCard> fcDeleteCard();
}
