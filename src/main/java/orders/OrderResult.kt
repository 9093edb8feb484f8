package orders

/** What an OrderCallback gets: the account values it asked for. */
typealias OrderResult = AccountRelatedData
