/** The Aces Races cash kept by Save(*). */
final class Bank {

    /**
     * Set from the race canvas's totalScore when InfoScreen is shown with nextScreen 18.
     */
    int balance;
}
