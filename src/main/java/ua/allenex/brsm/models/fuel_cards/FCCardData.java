package ua.allenex.brsm.models.fuel_cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response envelope of the client's fuel card: payload holds either the linked card
 * (cardToHolder) or a card whose link waits for the issuer's confirmation (holderAwaitConfirm).
 */
public class FCCardData {
    @SerializedName("payload")
    @Expose
    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        @SerializedName("cardToHolder")
        @Expose
        private CardToHolder cardToHolder;
        @SerializedName("holderAwaitConfirm")
        @Expose
        private CardToHolder holderAwaitConfirm;

        public CardToHolder getCardToHolder() {
            return cardToHolder;
        }

        public CardToHolder getHolderAwaitConfirm() {
            return holderAwaitConfirm;
        }
    }

    /** A link of the card to its holder; isActive is false while the link is suspended. */
    public static class CardToHolder {
        @SerializedName("isActive")
        @Expose
        private Boolean isActive;
        @SerializedName("card")
        @Expose
        private Card card;

        public Boolean getIsActive() {
            return isActive;
        }

        public Card getCard() {
            return card;
        }
    }

    /** The card itself: status 1 = active. */
    public static class Card {
        @SerializedName("status")
        @Expose
        private Integer status;
        @SerializedName("serialVisible")
        @Expose
        private String serialVisible;

        public Integer getStatus() {
            return status;
        }

        public String getSerialVisible() {
            return serialVisible;
        }
    }
}
