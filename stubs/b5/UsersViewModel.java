// Stand-in for the billing library's users view model: both premium statuses start (and stay) unpaid.
package b5;

import a5.PremiumForever;
import a5.PremiumSubscription;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class UsersViewModel extends ViewModel {
    private final MutableLiveData<PremiumForever> premiumForever =
            new MutableLiveData<>(new PremiumForever(false));
    private final MutableLiveData<PremiumSubscription> premiumSubscription =
            new MutableLiveData<>(new PremiumSubscription(false));

    public MutableLiveData<PremiumForever> getPremiumForever() {
        return premiumForever;
    }

    public MutableLiveData<PremiumSubscription> getPremiumSubscription() {
        return premiumSubscription;
    }
}
