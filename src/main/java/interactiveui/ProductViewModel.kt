package interactiveui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import data.MembershipRepository
import kotlinx.coroutines.launch
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams

/**
 * The interactive product page: the page from the products API, purchases and restore through the repository.
 * The one-off requests and answers (a buy tapped, a sign-in wanted, a purchase, a restore, an error) are set
 * to null again by whoever handles them.
 */
class ProductViewModel(private val repository: MembershipRepository) : BaseViewModel() {
    @JvmField val productData = MutableLiveData<ProductPage.Interactive>()
    @JvmField val userGroup = MutableLiveData<String>()
    /** a buy tapped: the market's product id, which PurchaseFlow takes */
    @JvmField val purchaseRequest = MutableLiveData<String?>()
    /** a buy that needs the Pinkfong ID sign-in first: the market's product id */
    @JvmField val loginRequest = MutableLiveData<String?>()
    @JvmField val purchased = MutableLiveData<String?>()
    @JvmField val restored = MutableLiveData<List<String>?>()
    @JvmField val error = MutableLiveData<State?>()
    /** the page asked to close */
    @JvmField val close = MutableLiveData(false)
    private var introduced = false

    init {
        loadProducts()
    }

    fun loadProducts() {
        viewModelScope.launch { page() }
    }

    fun purchase(params: PurchaseParams) {
        viewModelScope.launch { call { repository.purchase(params) }?.let { purchased.value = it; page() } }
    }

    fun restore() {
        viewModelScope.launch { call { repository.sync() }?.let { restored.value = it; page() } }
    }

    /** whether the page's introduce popup is still to be shown (once a page) */
    fun takeIntroduction(): Boolean = !introduced.also { introduced = true }

    private suspend fun page() {
        call { repository.getProductPage() }?.let { productData.value = it }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> call(request: suspend () -> Result<T>): T? {
        viewState.value = true
        val result = request()
        viewState.value = false
        if (result is Result.Success<*>) {
            return result.data as T
        }
        error.value = (result as Result.Error).error
        return null
    }
}
