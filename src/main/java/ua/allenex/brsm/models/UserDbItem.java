/*
 * Holds one user's profile, contact, address, car and account-state values as a mutable bean with
 * no JSON annotations. Every value except the two integer ids is kept as a String, so dates,
 * years, yes/no markers and phone numbers are stored exactly as given, with no parsing or
 * validation. Each field has a plain getter and setter pair, except cookiesHeader, and toString
 * joins all fields into one diagnostic line. No constructor sets anything, so a fresh instance has
 * both ids at 0 and every String null until setters fill them.
 */
package ua.allenex.brsm.models;

public class UserDbItem {

    /**
     * As a primitive int this reads 0 until setID is called, so a record that was never given an
     * id looks the same as one whose id is really 0.
     */
    private int ID; //свой id записи в таблице
    /**
     * Kept separately from ID; nothing in this class links the two values or checks them against
     * each other.
     */
    private int profileId;

    private String carModel;        //модель
    /**
     * Stored as given; nothing in this class compares it with any other value or clears it after
     * use.
     */
    private String awaitingConfirm; //подтверждающий ключ от СМС
    private String card1;
    private String card2;
    private String card11;
    private String card21;
    private String city;
    /**
     * Held as a String rather than a boolean, so any text the caller writes is kept verbatim, and
     * deciding whether it means yes or no is left to the code that reads it.
     */
    private String phoneConfirmed;
    private String phoneHome;       //домашний номер
    private String phoneMobile;     //мобильный
    private String street;
    private String  zipCode;        //почтовый индекс
    private String building;        //номер дома
    /**
     * Raw text, so no date format is enforced and an impossible date is stored unchanged.
     */
    private String  birthday;       //дата рождения
    /**
     * No getter or setter touches this field; toString is the only member here that reads it.
     */
    private String cookiesHeader;

    /**
     * Year as text: a value like "2015" is not checked to be numeric or within any range.
     */
    private String carYear;         //год производства
    private String email;           //электропочта
    private String firstName;       //имя
    private String flat;            //номер квартиры
    /**
     * Like signedAgreement, wantNews and married, held as a String whose meaning is decided
     * entirely by the code that sets and reads it.
     */
    private String formFilled;
    private String fuelTank;        //топливный бак
    private String keyWord;
    private String lastName;        //фамилия
    private String married;         //семейное положение
    private String middleName;      //отчество
    /**
     * Stored and returned exactly as set; no hashing, masking or length rule is applied in this
     * class.
     */
    private String password;
    private String province;        //область
    private String sex;             //пол
    private String signedAgreement;
    private String taxiId;
    private String wantNews;        //новости
    private String carType;         //тип автомобиля
    private String deductionZSU;


    /**
     * Builds one line such as UserDbItem{ID=5, profileId=7, lastName='...', ...}: the two ints
     * appear bare, every String is wrapped in single quotes, and a null String prints as 'null'.
     * Field order follows this list, not declaration order, and every field is included,
     * cookiesHeader, password and awaitingConfirm among them.
     */
    @Override
    public String toString() {
        return "UserDbItem{" +
                "ID=" + ID +
                ", profileId=" + profileId +
                ", lastName='" + lastName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", sex='" + sex + '\'' +
                ", birthday='" + birthday + '\'' +
                ", married='" + married + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", street='" + street + '\'' +
                ", building='" + building + '\'' +
                ", flat='" + flat + '\'' +
                ", phoneHome='" + phoneHome + '\'' +
                ", phoneMobile='" + phoneMobile + '\'' +
                ", email='" + email + '\'' +
                ", wantNews='" + wantNews + '\'' +
                ", carType='" + carType + '\'' +
                ", carModel='" + carModel + '\'' +
                ", carYear='" + carYear + '\'' +
                ", formFilled='" + formFilled + '\'' +
                ", keyWord='" + keyWord + '\'' +
                ", card1='" + card1 + '\'' +
                ", card2='" + card2 + '\'' +
                ", card11='" + card11 + '\'' +
                ", card21='" + card21 + '\'' +
                ", password='" + password + '\'' +
                ", fuelTank='" + fuelTank + '\'' +
                ", cookiesHeader='" + cookiesHeader + '\'' +
                ", awaitingConfirm='" + awaitingConfirm + '\'' +
                ", phoneConfirmed='" + phoneConfirmed + '\'' +
                ", signedAgreement='" + signedAgreement + '\'' +
                ", taxiId='" + taxiId + '\'' +
                ", deductionZSU='" + deductionZSU + '\'' +
                '}';
    }

    /**
     * Like every getter below, returns the stored reference itself, which is null if the matching
     * setter was never called.
     */
    public String getAwaitingConfirm() {
        return awaitingConfirm;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBuilding() {
        return building;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarType() {
        return carType;
    }

    public String getCarYear() {
        return carYear;
    }

    public String getCard1() {
        return card1;
    }

    public String getCard11() {
        return card11;
    }

    public String getCard2() {
        return card2;
    }

    public String getCard21() {
        return card21;
    }

    public String getCity() {
        return city;
    }

    public String getDeductionZSU() {
        return deductionZSU;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFlat() {
        return flat;
    }

    public String getFormFilled() {
        return formFilled;
    }

    public String getFuelTank() {
        return fuelTank;
    }

    /**
     * Returns the primitive id, so callers get 0 rather than null for a record never given an id.
     */
    public int getID() {
        return ID;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMarried() {
        return married;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneConfirmed() {
        return phoneConfirmed;
    }

    public String getPhoneHome() {
        return phoneHome;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public int getProfileId() {
        return profileId;
    }

    public String getProvince() {
        return province;
    }

    public String getSex() {
        return sex;
    }

    public String getSignedAgreement() {
        return signedAgreement;
    }

    public String getStreet() {
        return street;
    }

    public String getTaxiId() {
        return taxiId;
    }

    public String getWantNews() {
        return wantNews;
    }

    public String getZipCode() {
        return zipCode;
    }


    /**
     * Like every setter below, assigns the argument directly, null and empty strings included;
     * there is no trimming, validation or change notification.
     */
    public void setAwaitingConfirm(String awaitingConfirm) {
        this.awaitingConfirm = awaitingConfirm;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setCarYear(String carYear) {
        this.carYear = carYear;
    }

    public void setCard1(String card1) {
        this.card1 = card1;
    }

    public void setCard11(String card11) {
        this.card11 = card11;
    }

    public void setCard2(String card2) {
        this.card2 = card2;
    }

    public void setCard21(String card21) {
        this.card21 = card21;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDeductionZSU(String deductionZSU) {
        this.deductionZSU = deductionZSU;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    public void setFormFilled(String formFilled) {
        this.formFilled = formFilled;
    }

    public void setFuelTank(String fuelTank) {
        this.fuelTank = fuelTank;
    }

    /**
     * Overwrites the id with no check for zero, negative or duplicate values.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMarried(String married) {
        this.married = married;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneConfirmed(String phoneConfirmed) {
        this.phoneConfirmed = phoneConfirmed;
    }

    public void setPhoneHome(String phoneHome) {
        this.phoneHome = phoneHome;
    }

    public void setPhoneMobile(String phoneMobile) {
        this.phoneMobile = phoneMobile;
    }

    /**
     * Accepts any int, zero included, without comparing it to ID.
     */
    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSignedAgreement(String signedAgreement) {
        this.signedAgreement = signedAgreement;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setTaxiId(String taxiId) {
        this.taxiId = taxiId;
    }

    public void setWantNews(String wantNews) {
        this.wantNews = wantNews;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
