/*
 * Starts Koin once per process, registering one shared DownloadRepository and a ViewModel factory
 * that injects it into each DownloadLimitViewModel.
 */
package br.com.velrerix

import android.app.Application
import br.com.velrerix.data.RemoteDownloadRepository
import br.com.velrerix.domain.DownloadRepository
import br.com.velrerix.presentation.download.fragments.download_limit.DownloadLimitViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            modules(module {
                // Because this is a single, one repository instance keeps its per-plan grant
                // counts across every dialog.
                single<DownloadRepository> { RemoteDownloadRepository() }
                viewModel { DownloadLimitViewModel(get()) }
            })
        }
    }
}
